package com.ralveza.ancientpeaks.world;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BigDripleafBlock;
import net.minecraft.world.level.block.BigDripleafStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BubbleColumnBlock;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.KelpBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SeaPickleBlock;
import net.minecraft.world.level.block.TallSeagrassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.Fluids;

/**
 * Fills the highland river channels of each chunk with water, banks the water that sits above sea level,
 * and decorates tarns and meres.
 */
public class GorgeRiverFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Reads as padding of one column around the chunk, but the ring pass below hard-codes its own
     * one-column border.
     */
    private static final int MARGIN = 1;

    public GorgeRiverFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * Returns null for any level that is not a WorldGenRegion, and run then places nothing. The
     * cast through Object compiles even though RandomState does not declare HighlandsAccess, and
     * fails at runtime if the object does not implement it.
     */
    public static IslandSampler sampler(WorldGenLevel level) {
        if (level instanceof WorldGenRegion region) {
            RandomState rs = region.m_6018_().m_7726_().m_214994_();
            return ((HighlandsAccess) (Object) rs).ancientpeaks$sampler();
        }
        return null;
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        return run(ctx.m_159774_(), new ChunkPos(ctx.m_159777_()), ctx.m_225041_());
    }

    /**
     * Returns true only if water above sea level was placed. Water at or below y 62 and
     * decorations do not count.
     */
    public static boolean run(WorldGenLevel level, ChunkPos cp, RandomSource random) {
        IslandSampler sampler = sampler(level);
        if (sampler == null) return false;

        IslandSampler.Column col = new IslandSampler.Column();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        List<BlockPos> placed = new ArrayList<>();
        /** Columns cached by packed x/z, shared by every pass below. */
        final Map<Long, IslandSampler.Column> cols = new HashMap<>();
        /** Packed positions of channel water above sea level. */
        final LongOpenHashSet high = new LongOpenHashSet();
        /** Columns to decorate afterwards: x, z, top. */
        final List<int[]> decorate = new ArrayList<>();

        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = cp.m_45604_() + dx;
                int z = cp.m_45605_() + dz;
                // Columns without an island, or with m at or below 0.5, are neither filled nor
                // decorated.
                if (sampler.islandAt(x, z) == null) continue;
                col = column(sampler, cols, x, z);
                if (col.m <= 0.5) continue;

                int top = sampler.waterTop(col);
                // The scan runs bottom-up, so a cell filled at y has water below it when y + 1 is
                // checked. The spill test below then passes for stacked channel water.
                for (int y = 28; y <= top; y++) {
                    if (!sampler.isWater(col, x, y, z)) continue;
                    if (y > 62) {
                        // Above sea level: filled later, after the banks that hold it in.
                        high.add(BlockPos.m_121882_(x, y, z));
                        continue;
                    }
                    pos.m_122178_(x, y, z);
                    BlockState here = level.m_8055_(pos);
                    if (!fillable(here)) continue;
                    // Water is not placed over a cell it would run into, which keeps low water
                    // from leaking downward.
                    if (spillsInto(level.m_8055_(pos.m_7495_()))) continue;
                    level.m_7731_(pos, Blocks.f_49990_.m_49966_(), 2);
                }
                // Every channel column is queued here, whether or not any water was placed in it.
                decorate.add(new int[]{x, z, top});
            }
        }

        if (!high.isEmpty()) {
            // High water in the one-block ring around the chunk counts as water too, so no bank is
            // placed where the channel continues into a neighbour.
            final LongOpenHashSet all = new LongOpenHashSet(high);
            int x0 = cp.m_45604_();
            int z0 = cp.m_45605_();
            // Covers x0 - 1 to x0 + 16 inclusive, an 18 by 18 square minus the chunk's own 16 by
            // 16.
            for (int x = x0 - 1; x < x0 + 16 + 1; x++) {
                for (int z = z0 - 1; z < z0 + 16 + 1; z++) {
                    if (x >= x0 && x < x0 + 16 && z >= z0 && z < z0 + 16) continue;
                    if (sampler.islandAt(x, z) == null) continue;
                    col = column(sampler, cols, x, z);
                    if (col.m <= 0.5) continue;
                    int top = sampler.waterTop(col);
                    // Starts at 63 so that it matches the y > 62 split above.
                    for (int y = 63; y <= top; y++)
                        if (sampler.isWater(col, x, y, z)) all.add(BlockPos.m_121882_(x, y, z));
                }
            }
            // Banks never go into a cell of all, so the set's unordered iteration cannot put a
            // bank on a later high cell.
            for (long k : high) {
                pos.m_122178_(BlockPos.m_121983_(k), BlockPos.m_122008_(k), BlockPos.m_122015_(k));
                // Skips cells already solid, including ones that held a bank before this pass.
                if (!fillable(level.m_8055_(pos))) continue;
                // Bank the cell first, then fill it.
                holdIn(level, sampler, cols, all, pos);
                level.m_7731_(pos, Blocks.f_49990_.m_49966_(), 2);
                // pos is reused, so an immutable copy is stored.
                placed.add(pos.m_7949_());
            }
        }

        for (int[] d : decorate) {
            col = column(sampler, cols, d[0], d[1]);
            if (sampler.tarnOf(col) >= 0) decorateTarn(level, sampler, col, d[0], d[1], d[2], random, pos);
            // Decorates when chq is below 1, or when any of the cvd/cvs, p1d, p2d or hxd distances
            // is close. The top is capped at 250.
            if (col.chq < 1.0 || ((col.cvd < 3.5 && col.cvs > 0.15) || col.p1d < 4 || col.p2d < 4 || col.hxd < 4))
                decorateMere(level, d[0], d[1], random, pos, col.chq < 1.0, (int) Math.min(col.h, 250.0));
        }

        // Placed water next to a cell it can flow into gets a tick, since worldgen does not tick fluids.
        for (BlockPos p : placed) {
            for (Direction d : new Direction[]{Direction.DOWN, Direction.NORTH, Direction.SOUTH,
                    Direction.EAST, Direction.WEST}) {
                if (spillsInto(level.m_8055_(p.m_121945_(d)))) {
                    // The delay falls in 1..8 ticks and comes from the position hash, which
                    // spreads the updates. Only one tick is scheduled per cell.
                    level.m_186469_(p, Fluids.f_76193_, 1 + (p.hashCode() & 7));
                    break;
                }
            }
        }

        if (IslandSampler.DEBUG && !placed.isEmpty())
            System.out.println("[ancientpeaks] chunk " + cp + " placed " + placed.size() + " water above sea level");
        return !placed.isEmpty();
    }

    /**
     * Decorates a tarn column: inside the tarn the bed below the water, around it the dry shore, thinning
     * with distance from the water.
     */
    private static void decorateTarn(WorldGenLevel level, IslandSampler s, IslandSampler.Column col,
                                     int x, int z, int top, RandomSource r, BlockPos.MutableBlockPos pos) {
        double td = s.tarnDist(col);
        double r0 = s.tarnRadius(col);
        int tarnY = s.tarnLevel(col);
        // Inside 97% of the radius is treated as tarn bed; out to radius + 8 is shore.
        if (td < r0 * 0.97) {
            int y = tarnY;
            while (y > tarnY - 12 && level.m_8055_(pos.m_122178_(x, y, z)).m_60713_(Blocks.f_49990_)) y--;
            int depth = tarnY - y;
            if (depth < 1) return;
            BlockPos floor = new BlockPos(x, y, z);
            if (!level.m_8055_(floor).m_60783_(level, floor, Direction.UP)) return;
            float f = r.m_188501_();
            // The probability bands are cumulative. When a depth condition fails, the roll falls
            // through to the next band, so f < 0.10 in a tarn shallower than 4 still tries the
            // 0.14 band.
            if (s.inTarnCore(col) && f < 0.04F) {
                level.m_7731_(floor, Blocks.f_50135_.m_49966_(), 2);
                for (int y2 = y + 1; y2 <= tarnY; y2++)
                    level.m_7731_(pos.m_122178_(x, y2, z),
                        Blocks.f_50628_.m_49966_().m_61124_(BubbleColumnBlock.f_50956_, false), 2);
            } else if (f < 0.10F && depth >= 4) {
                // h is at most depth - 2, so the top of the plant ends at or below tarnY - 2. Its
                // age property is 20..23.
                int h = 1 + r.m_188503_(depth - 2);
                for (int k = 1; k <= h; k++)
                    level.m_7731_(pos.m_122178_(x, y + k, z), k == h
                        ? Blocks.f_50575_.m_49966_().m_61124_(KelpBlock.f_53924_, 20 + r.m_188503_(4))
                        : Blocks.f_50576_.m_49966_(), 2);
            } else if (f < 0.14F) {
                level.m_7731_(pos.m_122178_(x, y + 1, z), Blocks.f_50567_.m_49966_()
                    .m_61124_(SeaPickleBlock.f_56074_, 1 + r.m_188503_(4))
                    .m_61124_(SeaPickleBlock.f_56075_, true), 2);
            } else if (f < 0.24F && depth >= 3) {
                level.m_7731_(pos.m_122178_(x, y + 1, z), Blocks.f_50038_.m_49966_()
                    .m_61124_(TallSeagrassBlock.f_154740_, DoubleBlockHalf.LOWER), 2);
                level.m_7731_(pos.m_122178_(x, y + 2, z), Blocks.f_50038_.m_49966_()
                    .m_61124_(TallSeagrassBlock.f_154740_, DoubleBlockHalf.UPPER), 2);
            } else if (f < 0.55F) {
                level.m_7731_(pos.m_122178_(x, y + 1, z), Blocks.f_50037_.m_49966_(), 2);
            }
        } else if (td < r0 + 8.0) {
            // The keep chance falls linearly with distance: f up to 0.75 at the tarn edge, 0.525
            // at r0 + 4, and 0.30 at r0 + 8. Just inside the edge the threshold rises slightly
            // above 0.75.
            if (r.m_188501_() > 0.75F - (float) ((td - r0) / 8.0) * 0.45F) return;
            int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z);
            BlockPos at = new BlockPos(x, y, z);
            // Needs two air cells, because a double plant fills both.
            if (!level.m_8055_(at).m_60795_() || !level.m_8055_(at.m_7494_()).m_60795_()) return;
            BlockState ground = level.m_8055_(at.m_7495_());
            if (!ground.m_60713_(Blocks.f_50440_) && !ground.m_60713_(Blocks.f_152544_)
                    && !ground.m_60713_(Blocks.f_50493_) && !ground.m_60713_(Blocks.f_50599_)) return;
            float f = r.m_188501_();
            if (f < 0.55F) {
                Block tall = r.m_188501_() < 0.8F ? Blocks.f_50359_ : Blocks.f_50360_;
                level.m_7731_(at, tall.m_49966_().m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.LOWER), 2);
                level.m_7731_(at.m_7494_(), tall.m_49966_().m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER), 2);
            } else {
                level.m_7731_(at, (f < 0.85F ? Blocks.f_50034_ : Blocks.f_50035_).m_49966_(), 2);
            }
        }
    }

    /** The sampled column at x/z, computed once and cached. */
    private static IslandSampler.Column column(IslandSampler s, Map<Long, IslandSampler.Column> cols,
                                               int x, int z) {
        // x and z are packed with the same packing used for chunk coordinates, one key per block
        // column.
        return cols.computeIfAbsent(ChunkPos.m_45589_(x, z), k -> {
            IslandSampler.Column c = new IslandSampler.Column();
            s.fill(c, x, z);
            return c;
        });
    }

    /** What water may be placed into: air, or a dry block that water may replace. */
    private static boolean fillable(BlockState st) {
        return st.m_60795_()
            || st.m_60819_().m_76178_() && st.m_60722_(Fluids.f_76193_);
    }

    /**
     * Places bank blocks around a high water cell wherever the water would flow out: always below, and at
     * the sides where the neighbour is not itself channel and has ground within two blocks under it.
     * Neighbours that are water of this pass are left alone.
     */
    private static void holdIn(WorldGenLevel level, IslandSampler s, Map<Long, IslandSampler.Column> cols,
                               LongOpenHashSet water, BlockPos at) {
        BlockPos.MutableBlockPos n = new BlockPos.MutableBlockPos();
        for (Direction d : new Direction[]{Direction.DOWN, Direction.NORTH, Direction.SOUTH,
                Direction.EAST, Direction.WEST}) {
            n.m_122159_(at, d);
            // water also holds the ring cells, so a channel that runs on into the next chunk is
            // not walled off.
            if (water.contains(n.m_121878_())) continue;
            BlockState st = level.m_8055_(n);
            if (!spillsInto(st)) continue;
            // A side neighbour that is itself channel at that height is left open. Looking it up
            // also caches columns outside the ring.
            if (d != Direction.DOWN && inChannel(s, column(s, cols, n.m_123341_(), n.m_123343_()), n.m_123342_())) continue;
            // No side bank goes over a drop deeper than two blocks.
            if (d != Direction.DOWN && !groundWithin(level, n, 2)) continue;
            level.m_7731_(n, bankBlock(level, n), 2);
        }
    }

    /**
     * Picks a bank block matching the solid, dry neighbours: soil where soil is at least as common as rock,
     * rock otherwise. The block within each set is chosen by a hash of the position.
     */
    private static BlockState bankBlock(WorldGenLevel level, BlockPos at) {
        // Counts only the solid, dry neighbours below and at the four sides. A tie, including zero
        // of each, picks soil.
        int rock = 0, soil = 0;
        for (Direction d : new Direction[]{Direction.DOWN, Direction.NORTH, Direction.SOUTH,
                Direction.EAST, Direction.WEST}) {
            BlockState st = level.m_8055_(at.m_121945_(d));
            if (!st.m_60819_().m_76178_() || !st.m_60804_(level, at.m_121945_(d))) continue;
            if (st.m_204336_(BlockTags.f_144274_) || st.m_60713_(Blocks.f_50440_) || st.m_60713_(Blocks.f_220864_)
                || st.m_60713_(Blocks.f_152544_)) soil++;
            else rock++;
        }
        // Mixes the packed position and keeps 3 bits, giving 0..7. The same position always yields
        // the same block. Soil open to the sky takes 2/8 and 6/8; covered soil takes 3/8, 2/8, 1/8
        // and 2/8; rock takes 3/8, 2/8, 2/8 and 1/8.
        int pick = (int) ((at.m_121878_() * -7046029254386353131L) >>> 33 & 7L);
        boolean open = level.m_8055_(at.m_7494_()).m_60795_();
        BlockPos below = at.m_7495_();
        if (soil >= rock) {
            if (open) return pick < 2 ? Blocks.f_152544_.m_49966_() : Blocks.f_50440_.m_49966_();
            // Covered soil: grass directly below turns to dirt.
            if (level.m_8055_(below).m_60713_(Blocks.f_50440_))
                level.m_7731_(below, Blocks.f_50493_.m_49966_(), 2);
            return (pick < 3 ? Blocks.f_50493_ : pick < 5 ? Blocks.f_50546_ : pick < 6 ? Blocks.f_152549_
                : Blocks.f_152544_).m_49966_();
        }
        return (pick < 3 ? Blocks.f_50069_ : pick < 5 ? Blocks.f_50652_ : pick < 7 ? Blocks.f_50079_
            : Blocks.f_50334_).m_49966_();
    }

    /**
     * Whether the column belongs to a stream, or, at or below its surface height, to a tarn, pond, spring
     * or pool.
     */
    private static boolean inChannel(IslandSampler s, IslandSampler.Column c, int y) {
        // Streams count at any height. Tarns, ponds, springs and pools count only at or below
        // floor(h).
        if (c.m <= 0.5) return false;
        for (int i = 0, n = s.streamCount(c); i < n; i++)
            if (s.isStream(c, i) && s.streamDist(c, i) < s.streamWidth(c, i) + 0.5) return true;
        if (y > Math.floor(c.h)) return false;
        return (s.tarnOf(c) >= 0 && s.tarnDist(c) < s.tarnRadius(c) - 0.3)
            || (s.pondOf(c) >= 0 && s.pondQ(c) < 1.0)
            || (s.springOf(c) >= 0 && s.springQ(c) < 1.0)
            || (s.poolOf(c) >= 0 && s.poolQ(c) < 1.0);
    }

    /** Whether a solid or fluid-holding block lies within {@code depth} blocks below. */
    private static boolean groundWithin(WorldGenLevel level, BlockPos at, int depth) {
        for (int k = 1; k <= depth; k++) {
            BlockState st = level.m_8055_(at.m_6625_(k));
            // Any fluid also counts as ground, so a bank may stand over water.
            if (st.m_60804_(level, at.m_6625_(k)) || !st.m_60819_().m_76178_()) return true;
        }
        return false;
    }

    /** Whether water would flow into this state: dry, and air or replaceable by water. */
    private static boolean spillsInto(BlockState st) {
        if (!st.m_60819_().m_76178_()) return false;
        return st.m_60795_() || st.m_60722_(Fluids.f_76193_);
    }

    // ---- Meres ----

    /**
     * Decorates the air cells of a column: hanging growth and dripstone under a roof, floor cover and
     * stalagmites on a dry floor, and glow lichen on walls.
     */
    static void decorateMere(WorldGenLevel level, int x, int z, RandomSource r, BlockPos.MutableBlockPos pos,
                             boolean chamber, int top) {
        // Scans y 48 up to top - 1. A roofed cell is handled as a roof only and never gets floor
        // cover.
        for (int y = 48; y < top; y++) {
            pos.m_122178_(x, y, z);
            BlockState here = level.m_8055_(pos);
            if (!here.m_60795_()) continue;
            BlockPos up = pos.m_7494_();
            BlockPos down = pos.m_7495_();
            BlockState above = level.m_8055_(up);
            BlockState below = level.m_8055_(down);
            boolean roof = above.m_60804_(level, up);
            boolean floor = below.m_60804_(level, down);
            boolean wetBeside = false;
            for (Direction d : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST})
                if (level.m_6425_(down.m_121945_(d)).m_205070_(FluidTags.f_13131_)) wetBeside = true;
            if (roof) {
                float k = r.m_188501_();
                if (k < 0.13) vines(level, pos.m_7949_(), 1 + r.m_188503_(5), r);
                else if (k < 0.145) level.m_7731_(pos, Blocks.f_152540_.m_49966_(), 2);
                else if (chamber && k < 0.24) {
                    if (r.m_188501_() < 0.5) level.m_7731_(up, Blocks.f_152537_.m_49966_(), 2);
                    // The length is 1..5 on a 30% roll, otherwise 1..3.
                    hang(level, pos.m_7949_(), 1 + r.m_188503_(r.m_188501_() < 0.3 ? 5 : 3), Direction.DOWN);
                } else if (r.m_188501_() < 0.35) {
                    level.m_7731_(up, Blocks.f_152544_.m_49966_(), 2);
                }
                continue;
            }
            // Floor cover needs both a solid floor and a dry cell.
            if (!floor || !level.m_6425_(pos).m_76178_()) continue;
            if (wetBeside && r.m_188501_() < 0.5) {
                // Floor beside water.
                level.m_7731_(down, Blocks.f_50129_.m_49966_(), 2);
                if (r.m_188501_() < 0.25) placeDripleaf(level, pos.m_7949_(), r);
                continue;
            }
            if (r.m_188501_() < 0.75) level.m_7731_(down, Blocks.f_152544_.m_49966_(), 2);
            float k = r.m_188501_();
            if (k < 0.18) level.m_7731_(pos, Blocks.f_152543_.m_49966_(), 2);
            else if (k < 0.22) level.m_7731_(pos, Blocks.f_152541_.m_49966_(), 2);
            else if (k < 0.25) level.m_7731_(pos, Blocks.f_152542_.m_49966_(), 2);
            else if (k < 0.31) {
                level.m_7731_(pos, (r.m_188499_() ? Blocks.f_50034_ : Blocks.f_50035_).m_49966_(), 2);
            } else if (chamber && k < 0.345) {
                if (r.m_188501_() < 0.6) level.m_7731_(down, Blocks.f_152537_.m_49966_(), 2);
                hang(level, pos.m_7949_(), 1 + r.m_188503_(3), Direction.UP);
            } else if (chamber && k < 0.355) {
                level.m_7731_(pos, Blocks.f_50453_.m_49966_()
                    .m_61124_(RotatedPillarBlock.f_55923_, r.m_188499_() ? Direction.Axis.X : Direction.Axis.Z), 2);
            }
        }
        // Wall clingers on the first solid side found.
        for (int y = 52; y < top; y++) {
            pos.m_122178_(x, y, z);
            if (!level.m_8055_(pos).m_60795_() || !(r.m_188501_() <= 0.025)) continue;
            for (Direction d : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
                BlockPos w = pos.m_121945_(d);
                if (level.m_8055_(w).m_60804_(level, w)) {
                    level.m_7731_(pos, Blocks.f_152475_.m_49966_()
                        .m_61124_(MultifaceBlock.m_153933_(d), true), 2);
                    break;
                }
            }
        }
    }

    /** Cave vines hanging down through the air below the start, as far as the room allows, up to len. */
    private static void vines(WorldGenLevel level, BlockPos start, int len, RandomSource r) {
        int n = 0;
        while (n < len && level.m_8055_(start.m_6625_(n)).m_60795_()) n++;
        for (int k = 0; k < n; k++) {
            // Only the lowest segment uses the end variant. Each segment rolls berries on its own
            // at 45%.
            boolean end = k == n - 1;
            boolean berries = r.m_188501_() < 0.45;
            BlockState st = end
                ? Blocks.f_152538_.m_49966_().m_61124_(CaveVines.f_152949_, berries)
                : Blocks.f_152539_.m_49966_().m_61124_(CaveVines.f_152949_, berries);
            level.m_7731_(start.m_6625_(k), st, 2);
        }
    }

    /** Big dripleaf: a stem of up to two blocks under the leaf, all facing one random direction. */
    private static void placeDripleaf(WorldGenLevel level, BlockPos pos, RandomSource r) {
        Direction f = Direction.Plane.HORIZONTAL.m_235690_(r);
        // h is 0..2 stem blocks. A blocked stem stops partway and gets no leaf.
        int h = r.m_188503_(3);
        for (int k = 0; k < h; k++) {
            if (!level.m_8055_(pos.m_6630_(k)).m_60795_()) return;
            level.m_7731_(pos.m_6630_(k), Blocks.f_152546_.m_49966_()
                .m_61124_(BigDripleafStemBlock.f_54117_, f), 2);
        }
        if (level.m_8055_(pos.m_6630_(h)).m_60795_())
            level.m_7731_(pos.m_6630_(h), Blocks.f_152545_.m_49966_()
                .m_61124_(BigDripleafBlock.f_54117_, f), 2);
    }

    /** Pointed dripstone growing from {@code start} along {@code dir} through dry air, ending in a tip. */
    private static void hang(WorldGenLevel level, BlockPos start, int len, Direction dir) {
        int n = 0;
        // Growth stops at the first cell that is not air or holds fluid.
        while (n < len && level.m_8055_(start.m_5484_(dir, n)).m_60795_()
            && level.m_6425_(start.m_5484_(dir, n)).m_76178_()) n++;
        if (n == 0) return;
        for (int k = 0; k < n; k++) {
            // Thickness from the tip back: 1 gives TIP; 2 gives FRUSTUM, TIP; 3 gives BASE,
            // FRUSTUM, TIP; 4 gives BASE, MIDDLE, FRUSTUM, TIP.
            var th = k == n - 1 ? DripstoneThickness.TIP
                : k == n - 2 ? DripstoneThickness.FRUSTUM
                : k == 0 ? DripstoneThickness.BASE : DripstoneThickness.MIDDLE;
            level.m_7731_(start.m_5484_(dir, k), Blocks.f_152588_.m_49966_()
                .m_61124_(PointedDripstoneBlock.f_154009_, dir)
                .m_61124_(PointedDripstoneBlock.f_154010_, th), 2);
        }
    }
}
