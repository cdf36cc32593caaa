/*
 * Hangs cave vines and, rarely, chained lanterns from overhangs in island columns near a river.
 * The placement entry point hands its level, chunk and random source to run. run gets the island
 * sampler through GorgeRiverFeature and reuses one Column for all 256 columns of the chunk. It
 * scans each column upward for air under a qualifying block and returns true only when it placed
 * at least one block.
 */
package com.ralveza.ancientpeaks.world;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** Dresses the gorge walls: on island columns near a river, hangs cave vines (some
 *  with berries) and the occasional lantern on a chain from overhangs.
 *
 *  Scans each column from just above the water to a little above the column's
 *  surface height. */
public class GorgeDecorFeature extends Feature<NoneFeatureConfiguration> {

    public GorgeDecorFeature(Codec<NoneFeatureConfiguration> codec) { super(codec); }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        // The chunk is built from the feature's origin, so run covers the whole 16x16 chunk
        // containing it.
        return run(ctx.m_159774_(), new ChunkPos(ctx.m_159777_()), ctx.m_225041_());
    }

    public static boolean run(WorldGenLevel level, ChunkPos cp, RandomSource rnd) {
        IslandSampler s = GorgeRiverFeature.sampler(level);
        if (s == null) return false;

        IslandSampler.Column c = new IslandSampler.Column();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        boolean any = false;

        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = cp.m_45604_() + dx, z = cp.m_45605_() + dz;
                if (s.islandAt(x, z) == null) continue;
                s.fill(c, x, z);
                // Only columns whose m is above 0.5 and that the sampler counts as within 45 of a
                // river are decorated.
                if (c.m <= 0.5 || !s.nearRiver(c, 45)) continue;

                /* Walk up from just above the water to a little above the surface. */
                int yMin = Math.max(s.waterTop(c) + 2, 60);
                // The cast truncates, e.g. an h of 100.7 gives yMax 104, so y runs up to 103.
                int yMax = (int) Math.min(c.h + 4.0, 318);
                for (int y = yMin; y < yMax; y++) {
                    p.m_122178_(x, y, z);
                    // A spot is an air block whose block above passes the state check and is not
                    // f_49990_, i.e. the underside of an overhang.
                    if (!level.m_8055_(p).m_60795_()) continue;
                    BlockState above = level.m_8055_(p.m_7494_());
                    if (!above.m_60804_(level, p.m_7494_()) || above.m_60713_(Blocks.f_49990_)) continue;

                    // drop counts the air blocks directly below p, at most 12; p itself is air
                    // too, so drop + 1 cells are open.
                    int drop = 0;
                    while (drop < 12 && level.m_8055_(p.m_6625_(drop + 1)).m_60795_()) drop++;
                    if (drop < 3) continue; // too little open space below the overhang

                    float r = rnd.m_188501_();
                    // Lanterns roll 2.2% and need seven open cells below; a lantern roll that
                    // fails the drop test still falls through to vines because r is under 0.30.
                    if (r < 0.022f && drop >= 7) {
                        /* A lantern hanging on a chain from the overhang. */
                        int chain = 1 + rnd.m_188503_(Math.min(4, drop - 4));
                        // chain is 1 plus a draw below min(4, drop - 4), e.g. drop 7 gives 1 to 3,
                        // so the chain and the lantern fit in the open cells.
                        for (int k = 0; k < chain; k++)
                            level.m_7731_(p.m_6625_(k), Blocks.f_50184_.m_49966_(), 2);
                        // Flag 2 sends the change to clients without neighbour updates.
                        level.m_7731_(p.m_6625_(chain),
                                Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true), 2);
                        any = true;
                    } else if (r < 0.30f) {
                        // Since drop is at least 3, the bound is at least 2 and len never exceeds
                        // drop, e.g. drop 4 gives len 1 to 3.
                        int len = 1 + rnd.m_188503_(Math.min(6, drop - 1));
                        for (int k = 0; k < len; k++) {
                            // Only the lowest block uses f_152538_, and each block sets f_152949_
                            // with a 40% chance.
                            boolean tip = k == len - 1;
                            BlockState vine = (tip ? Blocks.f_152538_ : Blocks.f_152539_).m_49966_()
                                    .m_61124_(CaveVines.f_152949_, rnd.m_188501_() < 0.4f);
                            level.m_7731_(p.m_6625_(k), vine, 2);
                        }
                        any = true;
                    }
                }
            }
        }
        return any;
    }
}
