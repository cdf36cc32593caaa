/*
 * Places one site piece from a stored template and shapes the ground around it. The static
 * settings builder chains the processors in a fixed order: ignored voids, outside air, addon
 * processors, then barrel loot last. Both the building constructor and the loading constructor go
 * through it, and the save method writes the rotation, pivot x and z and fill flag that the
 * loading constructor reads back. Placement varies by case. Filled village and wizard tower pieces
 * are levelled first, placed, and run through the addon hooks, then banked and, for farms, ringed
 * with haystacks. Other filled pieces get each floor column backfilled, and every path ends with a
 * sweep.
 */
package com.ralveza.ancientpeaks.site;

import com.ralveza.ancientpeaks.AncientPeaks;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * One piece of a site: an NBT template, placed with rotation and pivot kept in its settings, with
 * structure voids ignored and outside air left as the world had it.
 */
public class SitePiece extends TemplateStructurePiece {

    /** Whether the ground under and around the piece is filled in. */
    private final boolean fill;

    /** The placement settings for a template: rotation, pivot, ignored structure voids, outside air,
        addon processors and barrel loot. */
    public static StructurePlaceSettings settings(StructureTemplateManager mgr, ResourceLocation id, Rotation rot, BlockPos pivot) {
        // A missing template leaves t null, and barrelChance then falls back to the plain 0.3.
        StructureTemplate t = mgr.m_230407_(id).orElse(null);
        StructurePlaceSettings ps = new StructurePlaceSettings()
                .m_74379_(rot)
                .m_74385_(pivot)
                .m_74383_(BlockIgnoreProcessor.f_74046_)
                .m_74383_(new OutsideAirProcessor(OutsideAirProcessor.shape(t)));
        // Addon hooks: each may contribute a processor for this template path.
        for (Function<String, StructureProcessor> hook : SiteHooks.PROCESSORS) {
            // Hooks receive only the path, without the namespace.
            StructureProcessor extra = hook.apply(id.m_135815_());
            if (extra != null) ps.m_74383_(extra);
        }
        return ps.m_74383_(new SiteLootProcessor(SiteLootProcessor.groupFor(id.m_135815_()), barrelChance(t)))
                .m_74405_(true);
    }

    /** Loot chance per barrel, cached per template: 0.3, lowered for templates with many barrels so
        that about 2.5 of them get loot. */
    private static final Map<StructureTemplate, Float> BARRELS = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Results are cached in a weak map, so an entry can go once its template is no longer
     * referenced elsewhere. The synchronized wrapper keeps computeIfAbsent atomic across
     * generation threads.
     */
    static float barrelChance(StructureTemplate t) {
        if (t == null) return 0.3f;
        return BARRELS.computeIfAbsent(t, k -> {
            // The template is written to a tag so that barrels can be counted from its palette and
            // block list.
            CompoundTag tag = k.m_74618_(new CompoundTag());
            ListTag pal = tag.m_128437_("palette", 10);
            Set<Integer> barrel = new HashSet<>();
            for (int i = 0; i < pal.size(); i++)
                if (pal.m_128728_(i).m_128461_("Name").equals("minecraft:barrel")) barrel.add(i);
            int n = 0;
            ListTag blocks = tag.m_128437_("blocks", 10);
            for (int i = 0; i < blocks.size(); i++)
                if (barrel.contains(blocks.m_128728_(i).m_128451_("state"))) n++;
            // A template with four barrels gets min(0.3, 0.625) = 0.3, and one with ten gets 0.25.
            // Only nine or more barrels push the chance below 0.3.
            return n == 0 ? 0.3f : Math.min(0.3f, 2.5f / n);
        });
    }

    public SitePiece(StructureTemplateManager mgr, ResourceLocation id, BlockPos origin, Rotation rot, BlockPos pivot, boolean fill) {
        // The resource location's string doubles as the template name, which the placement code
        // later parses and matches against.
        super(AncientPeaks.SITE_PIECE.get(), 0, mgr, id, id.toString(), settings(mgr, id, rot, pivot), origin);
        this.fill = fill;
    }

    public SitePiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        // Only x and z of the pivot are saved, so a loaded piece always has a pivot with y 0.
        super(AncientPeaks.SITE_PIECE.get(), tag, ctx.f_226956_(),
                rl -> settings(ctx.f_226956_(), rl,
                        Rotation.valueOf(tag.m_128461_("Rot")),
                        new BlockPos(tag.m_128451_("PX"), 0, tag.m_128451_("PZ"))));
        this.fill = tag.m_128471_("Fill");
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super.m_183620_(ctx, tag);
        tag.m_128359_("Rot", f_73657_.m_74404_().name());
        tag.m_128405_("PX", f_73657_.m_74407_().m_123341_());
        tag.m_128405_("PZ", f_73657_.m_74407_().m_123343_());
        tag.m_128379_("Fill", fill);
    }

    /**
     * Place the piece, run the addon piece hooks, then shape the ground around it.
     */
    @Override
    public void m_213694_(WorldGenLevel level, StructureManager sm, ChunkGenerator gen, RandomSource random,
                          BoundingBox box, ChunkPos cp, BlockPos pivot) {
        // Lower-casing makes the path checks below ignore case.
        String name = f_163658_.toLowerCase(Locale.ROOT);
        boolean earth = fill && (name.contains(":village/") || name.contains(":wizard_tower/"));
        // Village and wizard tower pieces get their ground levelled before placement.
        if (earth) Earthwork.level(level, box, f_73656_, f_73657_, f_73658_, 8);
        super.m_213694_(level, sm, gen, random, box, cp, pivot);
        // Addon hooks run on the placed piece; a failing hook is logged and skipped.
        ResourceLocation id = ResourceLocation.m_135820_(f_163658_);
        // A name that does not parse as a resource location skips all hooks.
        if (id != null) for (var piece : SiteHooks.PIECES) {
            // Only runtime exceptions are caught, so one hook's failure does not stop the others
            // or the earthwork that follows.
            try { piece.placed(level, box, id, f_73656_, f_73657_, f_73658_); }
            catch (RuntimeException e) { AncientPeaks.LOGGER.error("[Ruins of Logres] a site piece hook failed on {}", id, e); }
        }
        if (earth) {
            Earthwork.bank(level, box, f_73656_, f_73657_, f_73658_);
            if (name.contains(":village/farms/")) haystacks(level, box);
            Earthwork.sweep(level, box, m_73547_());
            // This return keeps levelled pieces out of the column fill below.
            return;
        }
        if (!fill) { Earthwork.sweep(level, box, m_73547_()); return; }
        // A filled piece is a place to stand: under each column that reaches the template floor,
        // fill down to solid ground (at most 14 blocks) with a hashed mix of blocks.
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (var e : OutsideAirProcessor.shape(f_73656_).columns().entrySet()) {
            int lowest = e.getValue()[1];
            if (lowest > 1) continue; // column doesn't reach the bottom of the template
            // Column keys pack local x in the high 32 bits and local z in the low 32 bits.
            int lx = (int)(e.getKey() >> 32), lz = (int)(long)e.getKey();
            // The local floor point is rotated about the pivot and then moved to the piece origin
            // to get its world position.
            BlockPos w = StructureTemplate.m_74563_(f_73657_, new BlockPos(lx, lowest, lz))
                    .m_121955_(f_73658_);
            // Columns outside the box being generated are left for the pass that covers them.
            if (!box.m_71051_(w)) continue;
            long h = w.m_121878_() * 0x9E3779B97F4A7C15L;
            int y = w.m_123342_() - 1;
            for (int n = 0; n < 14 && y > level.m_141937_(); y--, n++) {
                m.m_122178_(w.m_123341_(), y, w.m_123343_());
                BlockState st = level.m_8055_(m);
                // Filling stops at the first block that is not air, cannot be replaced and holds
                // no fluid.
                if (!st.m_60795_() && !st.m_247087_() && st.m_60819_().m_76178_()) break;
                // The hash keeps the mix the same each time the chunk is generated. floorMod keeps
                // k in 0 to 9 even when h is negative: 0 to 3 (four in ten) picks the first block,
                // 4 to 8 (five in ten) the second, and 9 the third.
                int k = Math.floorMod(h + y * 7919L, 10);
                level.m_7731_(m, (k < 4 ? Blocks.f_50079_
                        : k < 9 ? Blocks.f_50652_
                        : Blocks.f_50493_).m_49966_(), 2);
            }
        }
        Earthwork.sweep(level, box, m_73547_());
    }

    /** Haystacks just outside a farm's edge, their number and places drawn from this piece's hash;
        each is one to three bales wide, sometimes two high in one spot. */
    private void haystacks(WorldGenLevel level, BoundingBox box) {
        Vec3i size = f_73656_.m_163801_();
        long h = f_73658_.m_121878_() * 0x9E3779B97F4A7C15L;
        // This gives two to four stacks per farm.
        int n = 2 + (int) Math.floorMod(h >>> 9, 3L);
        for (int i = 0; i < n; i++) {
            long k = h ^ (i * 0xC2B2AE3D27D4EB4FL);
            k ^= k >>> 29;
            int side = (int) Math.floorMod(k, 4L), t = (int) Math.floorMod(k >>> 8, 1000L), lx, lz;
            switch (side) {
                // Stacks on the low x side sit at x = -2, and on the high side at size + 1. Both
                // are two blocks past the template's edge, since the last column index is size −
                // 1. The position along the edge is t modulo that edge's length; for example, t =
                // 517 on a 9-wide edge gives 4.
                case 0 -> { lx = -2; lz = t % size.m_123343_(); }
                case 1 -> { lx = size.m_123341_() + 1; lz = t % size.m_123343_(); }
                case 2 -> { lz = -2; lx = t % size.m_123341_(); }
                default -> { lz = size.m_123343_() + 1; lx = t % size.m_123341_(); }
            }
            BlockPos base = StructureTemplate
                    .m_74563_(f_73657_, new BlockPos(lx, 1, lz)).m_121955_(f_73658_);
            // The stack's own spot, plus its x and z neighbours when the hash bits allow.
            for (int[] o : new int[][]{{0, 0}, {1, 0}, {0, 1}}) {
            // The x neighbour is kept only when bit 20 of k is set, and the z neighbour only when
            // bit 21 is set.
            if ((o[0] != 0 && Math.floorMod(k >>> 20, 2L) == 0) || (o[1] != 0 && Math.floorMod(k >>> 21, 2L) == 0)) continue;
            BlockPos c = base.m_7918_(o[0], 0, o[1]);
            // Only the column's x and z decide this, since y is taken from the box itself.
            if (!box.m_260866_(c.m_123341_(), box.m_162396_(), c.m_123343_())) continue;
            // Walk down from three above to three below until a free spot sits on sturdy, dry ground.
            int y = c.m_123342_() + 3;
            while (y >= c.m_123342_() - 3) {
                BlockPos at = new BlockPos(c.m_123341_(), y, c.m_123343_());
                var below = level.m_8055_(at.m_7495_());
                var here = level.m_8055_(at);
                // A spot counts as free when it is air, or replaceable and holding no fluid. The
                // block below must be sturdy on its top face and hold no fluid.
                if ((here.m_60795_() || here.m_247087_() && here.m_60819_().m_76178_())
                        && below.m_60783_(level, at.m_7495_(), Direction.UP)
                        && below.m_60819_().m_76178_()) {
                    level.m_7731_(at, Blocks.f_50335_.m_49966_(), 2);
                    // Only the centre spot is doubled, when (k >>> 30) mod 3 is 0, about one stack
                    // in three, and only if the block above is air.
                    if (o[0] == 0 && o[1] == 0 && Math.floorMod(k >>> 30, 3L) == 0
                            && level.m_8055_(at.m_7494_()).m_60795_())
                        level.m_7731_(at.m_7494_(), Blocks.f_50335_.m_49966_(), 2);
                    break;
                }
                // If no spot is found within the seven heights, that bale is left out.
                y--;
            }
            }
        }
    }

    static boolean free(WorldGenLevel level, BlockPos p) {
        return level.m_8055_(p).m_60812_(level, p).m_83281_();
    }

    @Override
    protected void m_213704_(String name, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox box) {
        // Data markers are ignored.
    }
}
