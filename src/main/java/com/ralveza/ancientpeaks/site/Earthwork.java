/*
 * Shapes terrain around placed structure pieces. level works column by column over a template's
 * footprint: it clears trees and natural ground above the floor height and fills soft blocks below
 * it. bank seeds a map of column heights from that same footprint and grows it outward ring by
 * ring, stepping each ring down and cutting or filling to the resulting slope. sweep clears
 * floating plants and trunks in a box around a piece. All three write only to columns inside
 * chunkBox, write every block with flag 2, and take their per-column variation from a fixed hash
 * of packed positions rather than from a random source, so the same position always gets the same
 * choice.
 */
package com.ralveza.ancientpeaks.site;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Terrain shaping around placed structure pieces: levelling the ground under a template's
 * footprint, grading a bank from its edge back into the terrain, and sweeping away plants
 * and tree trunks that were left floating.
 */
public final class Earthwork {

    public static final int GROUND = 1;

    private Earthwork() {}

    /**
     * Terrain blocks, leaves and dry replaceable blocks that grading may cut away; anything
     * else is treated as construction and left standing.
     */
    public static boolean natural(BlockState state) {
        // The tag and block tests come first; the last clause accepts any replaceable block that
        // holds no fluid and is not air, so a replaceable block holding a fluid is not natural.
        return state.m_204336_(BlockTags.f_144274_)
                || state.m_204336_(BlockTags.f_13061_)
                || state.m_204336_(BlockTags.f_13029_)
                || state.m_60713_(Blocks.f_49994_)
                || state.m_60713_(Blocks.f_50125_)
                || state.m_60713_(Blocks.f_50127_)
                || state.m_60713_(Blocks.f_50129_)
                || state.m_204336_(BlockTags.f_13035_)
                || (state.m_247087_() && state.m_60819_().m_76178_() && !state.m_60795_());
    }

    /** Blocks the fill may overwrite: air, fluids, replaceable blocks and leaves. */
    private static boolean soft(BlockState state) {
        // Unlike natural, a block holding a fluid qualifies here, so fills pass through fluid. In
        // level and bank, the first block that fails all four tests ends the fill of that column,
        // so solid ground is never overwritten.
        return state.m_60795_()
                || !state.m_60819_().m_76178_()
                || state.m_247087_()
                || state.m_204336_(BlockTags.f_13035_);
    }

    /**
     * Levels the footprint the template will cover under the placement described by
     * {@code settings}/{@code origin}: clears trees and natural ground above it and fills each
     * column below it down to solid ground, grass on top over dirt, with stone mixed in deeper.
     */
    public static void level(WorldGenLevel level, BoundingBox chunkBox, StructureTemplate template,
                             StructurePlaceSettings settings, BlockPos origin, int maxCut) {
        // Only the template's x and z extents are used; the height of each column comes from the
        // transformed local y 1.
        Vec3i size = template.m_163801_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int lx = 0; lx < size.m_123341_(); lx++) {
            for (int lz = 0; lz < size.m_123343_(); lz++) {
                // Each local (x, 1, z) is transformed through the placement settings and then
                // offset by origin, giving the world column and its floor height.
                BlockPos world = StructureTemplate.m_74563_(settings, new BlockPos(lx, 1, lz))
                        .m_121955_(origin);
                // The box test uses chunkBox's own lowest y as the y coordinate, so only x and z
                // decide whether the column belongs to this chunk.
                if (!chunkBox.m_260866_(world.m_123341_(), chunkBox.m_162396_(), world.m_123343_())) {
                    continue;
                }
                // top is the world y of local y 1; it becomes the grass layer, and everything
                // above it is the cleared space.
                int top = world.m_123342_();
                // Trees are cleared up to 16 blocks past the cut limit; natural ground only
                // within maxCut above the surface.
                for (int y = top + 1; y <= top + maxCut + 16; y++) {
                    cursor.m_122178_(world.m_123341_(), y, world.m_123343_());
                    BlockState s = level.m_8055_(cursor);
                    // Air needs no write.
                    if (s.m_60795_()) continue;
                    // Dry replaceable blocks count as tree here, so plants are cleared over the
                    // whole range and not just within maxCut.
                    boolean tree = s.m_204336_(BlockTags.f_13106_) || s.m_204336_(BlockTags.f_13035_)
                            || (s.m_247087_() && s.m_60819_().m_76178_());
                    if (tree || (y <= top + maxCut && natural(s))) {
                        level.m_7731_(cursor, Blocks.f_50016_.m_49966_(), 2);
                    }
                }

                // Fill soft blocks below the surface, at most 24 deep, varied per column.
                long h = world.m_121878_() * -7046029254386353131L;
                int depth = 0;
                int y = top;
                // The fill stops after 24 blocks, at the level's minimum height, or at the first
                // block that is not soft, whichever comes first.
                while (depth < 24 && y > level.m_141937_()) {
                    cursor.m_122178_(world.m_123341_(), y, world.m_123343_());
                    BlockState s = level.m_8055_(cursor);
                    if (!soft(s)) break;
                    // floorMod keeps v in 0..9 even when h plus y times 7919 overflows to a
                    // negative value.
                    int v = (int) Math.floorMod(h + y * 7919L, 10L);
                    // The floor block becomes grass, and blocks one to three below it become dirt.
                    // From four below, v 3..7 places f_50069_, v 8..9 places f_50334_, and v 0..2
                    // places dirt. For example, with top 64, y 59 is five below, so v 5 gives
                    // f_50069_.
                    BlockState place = y == top ? Blocks.f_50440_.m_49966_()
                            : (top - y) >= 4 && v >= 3
                                    ? (v < 8 ? Blocks.f_50069_ : Blocks.f_50334_).m_49966_()
                                    : Blocks.f_50493_.m_49966_();
                    level.m_7731_(cursor, place, 2);
                    y--; depth++;
                }
            }
        }
    }

    /**
     * Grades a band of up to 12 rings around the footprint back down into the terrain: each
     * ring steps down from the ring inside it, natural ground above the slope is cut in the
     * first six rings, and soft blocks below it are filled with grass over dirt.
     */
    public static void bank(WorldGenLevel level, BoundingBox chunkBox, StructureTemplate template,
                            StructurePlaceSettings settings, BlockPos origin) {
        Vec3i size = template.m_163801_();
        // The same local y 1 that level uses, so bank starts from the floor heights level filled.
        final int foundation = 1;

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Ground height per world column, extended ring by ring outward from the footprint.
        Map<Long, Integer> heights = new HashMap<>();
        for (int lx = 0; lx < size.m_123341_(); lx++) {
            for (int lz = 0; lz < size.m_123343_(); lz++) {
                BlockPos world = StructureTemplate.m_74563_(settings, new BlockPos(lx, foundation, lz))
                        .m_121955_(origin);
                // Every footprint column is seeded, including those outside this chunk. The rings
                // grown from them are therefore the same whichever chunk is being generated.
                heights.put(BlockPos.m_121882_(world.m_123341_(), 0, world.m_123343_()), world.m_123342_());
                if (!chunkBox.m_260866_(world.m_123341_(), chunkBox.m_162396_(), world.m_123343_())) {
                    continue;
                }
                // Bare ground at footprint level under open air becomes grass.
                cursor.m_122178_(world.m_123341_(), world.m_123342_(), world.m_123343_());
                BlockState here = level.m_8055_(cursor);
                // Only dirt or f_13061_-tagged blocks with air directly above them are turned into
                // grass.
                if ((here.m_60713_(Blocks.f_50493_) || here.m_204336_(BlockTags.f_13061_))
                        && level.m_8055_(cursor.m_7494_()).m_60795_()) {
                    level.m_7731_(cursor, Blocks.f_50440_.m_49966_(), 2);
                }
            }
        }

        // Each of the 12 passes adds the columns four-adjacent to the current set that are not in
        // it yet. Ring r is therefore the set of columns at Manhattan distance r from the
        // footprint.
        for (int ring = 1; ring <= 12; ring++) {
            // Each new column steps one block down from its highest neighbour in the rings inside it.
            Map<Long, Integer> next = new HashMap<>();
            for (Map.Entry<Long, Integer> in : heights.entrySet()) {
                int x0 = BlockPos.m_121983_(in.getKey());
                int z0 = BlockPos.m_122015_(in.getKey());
                for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                    long k = BlockPos.m_121882_(x0 + d[0], 0, z0 + d[1]);
                    if (heights.containsKey(k)) continue;
                    // A column beside several inner columns takes the highest of them minus one;
                    // neighbours at 70 and 67 give 69.
                    next.merge(k, in.getValue() - 1, Math::max);
                }
            }
            for (Map.Entry<Long, Integer> e : next.entrySet()) {
                int x = BlockPos.m_121983_(e.getKey());
                int z = BlockPos.m_122015_(e.getKey());

                // The column hash depends only on x and z, so bits of it pick repeatable
                // per-column variations.
                long h = BlockPos.m_121882_(x, 0, z) * -7046029254386353131L;
                int top = e.getValue();
                // From ring 2 on, columns where floorMod(h >>> 3, 20) is below 9 (9 of the 20
                // residues) drop one more block. Ring 1 therefore always sits exactly one below
                // the edge next to it.
                if (ring > 1 && Math.floorMod(h >>> 3, 20L) < 9L) top--; // an extra step down, sometimes
                e.setValue(top); // the next ring works outward from this height
                // The height is stored before the chunk test, so columns outside this chunk still
                // pass the same heights to the next ring.
                if (!chunkBox.m_260866_(x, chunkBox.m_162396_(), z)) continue;

                // Natural blocks above the slope are cut away, within ten blocks of it.
                int want = top + 2 * ring + (Math.floorMod(h >> 7, 2L) == 0 ? 0 : 1);
                boolean cut = false;
                // Only the first six rings cut; rings 7 to 12 only fill.
                if (ring <= 6) for (int yy = want + 10; yy >= want; yy--) {
                    cursor.m_122178_(x, yy, z);
                    BlockState s = level.m_8055_(cursor);
                    if (!s.m_60795_() && natural(s)) {
                        level.m_7731_(cursor, Blocks.f_50016_.m_49966_(), 2);
                        cut = true;
                    }
                }
                // After a cut, the exposed block just under the cut line becomes grass if it
                // carries either of the first two tags natural tests.
                if (cut) {
                    cursor.m_122178_(x, want - 1, z);
                    BlockState under = level.m_8055_(cursor);
                    if (under.m_204336_(BlockTags.f_144274_) || under.m_204336_(BlockTags.f_13061_)) {
                        level.m_7731_(cursor, Blocks.f_50440_.m_49966_(), 2);
                    }
                }
                // The fill runs from the slope height down at most 24 blocks and stops at the
                // first non-soft block; unlike level, it mixes in no stone.
                for (int yy = top, run = 0; run < 24; run++, yy--) {
                    cursor.m_122178_(x, yy, z);
                    BlockState s = level.m_8055_(cursor);
                    if (!soft(s)) break;
                    level.m_7731_(cursor, yy == top ? Blocks.f_50440_.m_49966_()
                            : Blocks.f_50493_.m_49966_(), 2);
                    // Replaceable plants left standing on the new surface are cleared.
                    if (yy == top) {
                        BlockState up = level.m_8055_(cursor.m_7494_());
                        if (!up.m_60795_() && up.m_247087_()) {
                            level.m_7731_(cursor.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
                        }
                    }
                }
            }
            // next is merged only after the whole ring is processed, so columns added in this pass
            // do not hide each other from the adjacency test above.
            heights.putAll(next);
        }
    }

    /**
     * Clears plants left floating over air and natural upright tree trunks standing on air
     * around {@code piece}, within the chunk being generated.
     */
    public static void sweep(WorldGenLevel level, BoundingBox chunkBox, BoundingBox piece) {
        // The piece is grown by four blocks on x and z.
        final int margin = 4;
        // The grown box is clipped to chunkBox, so every write stays in this chunk; if the two do
        // not overlap, a lower bound exceeds its upper bound and no loop runs.
        int x0 = Math.max(chunkBox.m_162395_(), piece.m_162395_() - margin);
        int x1 = Math.min(chunkBox.m_162399_(), piece.m_162399_() + margin);
        int z0 = Math.max(chunkBox.m_162398_(), piece.m_162398_() - margin);
        int z1 = Math.min(chunkBox.m_162401_(), piece.m_162401_() + margin);
        // From two blocks under the piece to 24 above it, kept inside the build height.
        int y0 = Math.max(level.m_141937_() + 1, piece.m_162396_() - 2);
        // y1 stays two below the level's upper height, so the block read above the highest checked
        // block is still inside the height range.
        int y1 = Math.min(level.m_151558_() - 2, piece.m_162400_() + 24);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int y = y0; y <= y1; y++) {
                    cursor.m_122178_(x, y, z);
                    BlockState s = level.m_8055_(cursor);
                    if (s.m_60795_()) continue;
                    // Only blocks with nothing underneath are considered.
                    if (!level.m_8055_(cursor.m_7495_()).m_60795_()) continue;
                    // A plant must hold no fluid and either carry one of two tags or be one of the
                    // listed blocks.
                    boolean plant = (s.m_60819_().m_76178_() && (s.m_204336_(BlockTags.f_13041_)
                            || s.m_204336_(BlockTags.f_13104_) || s.m_60713_(Blocks.f_50034_)
                            || s.m_60713_(Blocks.f_50035_) || s.m_60713_(Blocks.f_50359_)
                            || s.m_60713_(Blocks.f_50360_) || s.m_60713_(Blocks.f_50685_)
                            || s.m_60713_(Blocks.f_50036_) || s.m_60713_(Blocks.f_152543_)
                            || s.m_60713_(Blocks.f_271445_) || s.m_60713_(Blocks.f_50072_)
                            || s.m_60713_(Blocks.f_50073_)));
                    // If the block above is a double plant, it is cleared along with the plant.
                    if (plant) {
                        level.m_7731_(cursor, Blocks.f_50016_.m_49966_(), 2);
                        BlockState up = level.m_8055_(cursor.m_7494_());
                        if (up.m_60734_() instanceof DoublePlantBlock)
                            level.m_7731_(cursor.m_7494_(),
                                    Blocks.f_50016_.m_49966_(), 2);
                    } else if (s.m_204336_(BlockTags.f_13106_)
                            && !s.m_60734_().m_7705_().contains("stripped")
                            && s.m_61138_(RotatedPillarBlock.f_55923_)
                            && s.m_61143_(RotatedPillarBlock.f_55923_) == Direction.Axis.Y) {
                        // A floating upright trunk is felled from its base up, but only when
                        // its crown has non-persistent leaves, so placed logs stay.
                        BlockState up = level.m_8055_(cursor.m_7494_());
                        // The block above the base must be another log or leaves, and the column
                        // must pass naturalTrunkAt.
                        if ((up.m_204336_(BlockTags.f_13106_) || up.m_204336_(BlockTags.f_13035_))
                                && naturalTrunkAt(level, cursor)) {
                            // The climb reuses the outer cursor and runs up to eight blocks past
                            // y1, stopping at the first non-log. The next y step resets the
                            // cursor, so moving it here is harmless.
                            for (int yy = y; yy <= y1 + 8; yy++) {
                                cursor.m_122178_(x, yy, z);
                                if (!level.m_8055_(cursor).m_204336_(BlockTags.f_13106_)) break;
                                level.m_7731_(cursor, Blocks.f_50016_.m_49966_(), 2);
                            }
                        }
                    }
                }
            }
        }
    }

    /** True if non-persistent leaves sit around the top of the log column starting at {@code log}. */
    private static boolean naturalTrunkAt(WorldGenLevel level, BlockPos log) {
        // A separate mutable position, so the caller's cursor is not moved.
        BlockPos.MutableBlockPos p = log.m_122032_();
        // Climbs at most 30 blocks to the first non-log above the column; a taller column stops 30
        // blocks up.
        for (int n = 0; level.m_8055_(p).m_204336_(BlockTags.f_13106_) && n++ < 30; ) p.m_122184_(0, 1, 0);
        // Searches a 5 by 5 box, from two below to one above that point (100 positions), and
        // returns on the first leaves whose f_54419_ property is false.
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
                for (int dy = -2; dy <= 1; dy++) {
                    BlockState s = level.m_8055_(p.m_7918_(dx, dy, dz));
                    if (s.m_204336_(BlockTags.f_13035_) && s.m_61138_(LeavesBlock.f_54419_)
                            && !s.m_61143_(LeavesBlock.f_54419_)) return true;
                }
        return false;
    }
}
