/*
 * Decorates one world-generation chunk along island watercourses. run samples the island for each
 * of the chunk's 256 columns. It measures how far the column lies past the nearest stream edge or
 * pond rim, and whether the column sits in a spring or plunge pool. Far columns are skipped unless
 * a fall is close. For each kept column it scans down from the surface to find the topmost water
 * and the ground, then passes the column to springColumn, bedColumn, poolRim or bankColumn. After
 * the column pass, fallDressing handles each fall. Every random choice comes from hash over
 * coordinates and a seed, so choices repeat for the same position and seed.
 */
package com.ralveza.ancientpeaks.world;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SmallDripleafBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Surface decoration along the watercourses carved by {@link GorgeRiverFeature}: stream and pond
 * beds, banks, plunge-pool rims, springs and the faces around falls. Ground blocks are only
 * restyled when they are {@link #natural natural}, and writes stay inside the decorated chunk.
 */
public final class StreamDecor {
    /**
     * Holds static helpers only and is not instantiated.
     */
    private StreamDecor() { }

    /** Decorate one chunk; does nothing outside islands that have rivers. */
    public static void run(WorldGenLevel level, ChunkPos cp) {
        // Without a sampler or an island carrying rivers there is nothing to follow, so the chunk
        // is left untouched.
        IslandSampler s = GorgeRiverFeature.sampler(level);
        if (s == null) {
            return;
        }
        Island is = s.islandAt(cp.m_151390_(), cp.m_151393_());
        if (is == null || is.rivers.isEmpty()) {
            return;
        }
        // The level's long from m_7328_ is mixed with a constant, and the result seeds every hash
        // in the pass.
        long seed = level.m_7328_() ^ 0x57aea11L;
        List<double[]> falls = is.fallsWorld();
        is.springsWorld();
        // One Column and one mutable position are reused for all 256 columns. Helpers move m
        // freely, so each caller sets m again before relying on it.
        IslandSampler.Column c = new IslandSampler.Column();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = cp.m_45604_() + dx;
                int z = cp.m_45605_() + dz;
                s.fill(c, x, z);
                if (c.is == null || c.m <= 0.5) {
                    continue;                    // the sea is the ocean's business
                }
                // distance past the nearest stream edge, and that stream's width
                double edge = 1e9, w = 0;
                // This keeps the stream whose distance past its own edge is smallest, and takes
                // its width. A negative value means the column lies inside that stream.
                for (int i = 0; i < s.streamCount(c); i++) {
                    if (s.isStream(c, i)) {
                        double past = s.streamDist(c, i) - s.streamWidth(c, i);
                        if (past < edge) {
                            edge = past;
                            w = s.streamWidth(c, i);
                        }
                    }
                }
                // A pond only counts while pondQ is below 2.2. pondEdge scales (pondQ - 1) by the
                // third entry of the pond record. For example, pondQ 1.5 with an entry of 4 gives
                // 2.0, and pondQ 0.5 gives -2.0, inside the pond.
                boolean pond = s.pondOf(c) >= 0 && s.pondQ(c) < 2.2;
                double pondEdge = pond ? (s.pondQ(c) - 1.0) * is.ponds.get(s.pondOf(c))[2] : 1e9;
                boolean spring = s.springOf(c) >= 0 && s.springQ(c) < 1.8;
                boolean pool = s.poolOf(c) >= 0 && s.poolQ(c) < 1.8;
                if (pond && pondEdge < edge) {
                    edge = pondEdge;
                    w = Math.max(w, 2.5);        // ponds count as wide water
                }
                // The cutoff grows with width: w = 2 gives 2.0 + 2.6 * 2.4 = 8.24, so such a
                // column is dropped once it lies more than 8.24 past the edge. Springs and pools
                // are kept at any edge distance.
                if (edge > 2.0 + 2.6 * (1 + 0.7 * w) && !spring && !pool) {
                    // columns near a fall are dressed as well
                    if (!nearFall(falls, x, z)) {
                        continue;
                    }
                }
                IslandSampler.Zone zone = s.zone(c, (int) c.h);
                // A column is cold in the peaks zone or when its sampled height is above 205,
                // whatever its zone.
                boolean cold = zone == IslandSampler.Zone.PEAKS || c.h > 205;
                boolean forest = zone == IslandSampler.Zone.FOREST;
                int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z);
                int water = Integer.MIN_VALUE;                // topmost water y in this stack
                int ground = Integer.MIN_VALUE;               // first solid block below
                // The scan looks at no more than 24 blocks down from the heightmap top. It skips
                // air, leaves, logs, replaceable and non-solid blocks, and records only the first
                // water met. The first remaining block is the ground, so ground lies below any
                // water found.
                for (int y = top; y > top - 24; y--) {
                    BlockState st = level.m_8055_(m.m_122178_(x, y, z));
                    if (st.m_60795_() || st.m_204336_(BlockTags.f_13035_)    // air + leaf canopy
                            || st.m_204336_(BlockTags.f_13106_)) {           // logs/wood: look past trunks
                        continue;
                    }
                    if (st.m_60819_().m_205070_(FluidTags.f_13131_)) {
                        if (water == Integer.MIN_VALUE) {
                            water = y;
                        }
                        continue;
                    }
                    if (st.m_247087_() || !st.m_280555_()) {
                        continue;                              // replaceable or non-solid: look through it
                    }
                    ground = y;
                    break;
                }
                // If no ground turns up within 24 blocks, the column is left alone.
                if (ground == Integer.MIN_VALUE) {
                    continue;
                }
                // A spring takes priority even in a dry column. Wet columns otherwise go to the
                // bed. A dry column in the pool band 0.95 to 1.45 gets a rim. Everything else is a
                // bank. A bank column let through only by a spring, pool or fall can still carry
                // edge 1e9, and then bankColumn places nothing.
                if (spring) {
                    springColumn(level, m, s, c, is, x, z, ground, water, seed);
                } else if (water != Integer.MIN_VALUE) {
                    if (water > Island.SEA) {                  // the sea is the ocean's business
                        bedColumn(level, m, x, z, ground, water, w, pond, pool, cold, seed);
                    }
                } else if (s.poolOf(c) >= 0 && s.poolQ(c) >= 0.95 && s.poolQ(c) < 1.45) {
                    poolRim(level, m, x, z, ground, seed);
                } else {
                    bankColumn(level, m, x, z, ground, edge, w, cold, forest, seed);
                }
            }
        }
        // Falls are dressed once per chunk after every column is done. fallDressing clips each
        // fall's box to this chunk.
        for (double[] f : falls) {
            fallDressing(level, cp, m, f, seed);
        }
    }

    // ------------------------------------------------------------------
    // columns
    // ------------------------------------------------------------------

    /** Submerged stream/pond bed: ground patches, plants in the shallows and on the surface. */
    private static void bedColumn(WorldGenLevel level, BlockPos.MutableBlockPos m, int x, int z,
                                  int ground, int water, double w, boolean pond, boolean pool,
                                  boolean cold, long seed) {
        // Two independent draws: swapping x and z and changing the seed gives h for the bed block
        // and h2 for plants.
        double h = hash(x, z, seed);
        double h2 = hash(z, x, seed ^ 0x4dL);
        // bed tint by water mode
        BlockState bed = level.m_8055_(m.m_122178_(x, ground, z));
        // Only natural beds are restyled. The branch is chosen in the order cold, pool, pond or
        // wide water (w above 2.2), then narrow stream. For example, a narrow stream with h = 0.6
        // falls in the 0.58 to 0.73 band. When the pick equals the current block, no write is
        // made.
        if (natural(bed)) {
            Block b;
            if (cold) {
                b = h < 0.50 ? Blocks.f_49994_ : h < 0.70 ? Blocks.f_50652_ : bed.m_60734_();
            } else if (pool) {
                b = h < 0.40 ? Blocks.f_49994_ : h < 0.62 ? Blocks.f_50079_
                        : h < 0.82 ? Blocks.f_50129_ : bed.m_60734_();
            } else if (pond || w > 2.2) {
                b = h < 0.30 ? Blocks.f_50129_ : h < 0.55 ? Blocks.f_220864_
                        : h < 0.75 ? Blocks.f_49994_ : h < 0.85 ? Blocks.f_49992_ : Blocks.f_152544_;
            } else {
                b = h < 0.35 ? Blocks.f_49994_ : h < 0.58 ? Blocks.f_50129_
                        : h < 0.73 ? Blocks.f_220864_ : h < 0.83 ? Blocks.f_152544_ : bed.m_60734_();
            }
            if (b != bed.m_60734_()) {
                level.m_7731_(m, b.m_49966_(), 2);
            }
        }
        // Cold and pool beds get no plants or lily pads.
        if (cold || pool) {
            return;
        }
        // Water 70 over ground 66 gives depth 4. Ponds and streams wider than 1.8 use the higher
        // "slow" plant odds.
        int depth = water - ground;
        boolean slow = pond || w > 1.8;
        BlockState above = level.m_8055_(m.m_122178_(x, ground + 1, z));
        // aquatic dressing only in open shallows of the living watercourses
        if (above.m_60713_(Blocks.f_49990_) && level.m_6425_(m).m_76170_() && depth >= 1) {
            // The two-high plant needs depth 3 or more and the same block in both cells above the
            // bed. Its odds are 7% slow or 2% fast. If h2 wins this draw but the upper cell check
            // fails, nothing is placed, because the single-plant branch is then skipped.
            if (depth >= 3 && h2 < (slow ? 0.07 : 0.02)) {
                BlockState up = level.m_8055_(m.m_122178_(x, ground + 2, z));
                if (up.m_60713_(Blocks.f_49990_)) {
                    level.m_7731_(m.m_122178_(x, ground + 1, z),
                            Blocks.f_50038_.m_49966_().m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.LOWER), 2);
                    level.m_7731_(m.m_122178_(x, ground + 2, z),
                            Blocks.f_50038_.m_49966_().m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.UPPER), 2);
                }
            } else if (h2 < (slow ? 0.28 : 0.08)) {
                level.m_7731_(m.m_122178_(x, ground + 1, z), Blocks.f_50037_.m_49966_(), 2);
            }
        }
        // lily pads: ponds + wide reaches, only on source water under open air
        if ((pond || w > 2.3) && hash(x, z, seed ^ 0xbfL) < (pond ? 0.13 : 0.06)
                && level.m_8055_(m.m_122178_(x, water + 1, z)).m_60795_()
                && level.m_6425_(m.m_122178_(x, water, z)).m_76170_()) {
            level.m_7731_(m.m_122178_(x, water + 1, z), Blocks.f_50196_.m_49966_(), 2);
        }
    }

    /** The rim of a plunge pool: restyles the top ground layers with rock. */
    private static void poolRim(WorldGenLevel level, BlockPos.MutableBlockPos m, int x, int z,
                                int ground, long seed) {
        // The ground cell and the one beneath it are restyled from the top down. The first
        // non-natural layer ends the loop, so a lower layer is never changed under a kept top.
        int depth = 2;       // number of ground layers restyled
        for (int k = 0; k < depth; k++) {
            BlockState g = level.m_8055_(m.m_122178_(x, ground - k, z));
            if (!natural(g)) {
                return;
            }
            // z * 31 + k gives each layer its own draw. The read left m at ground - k, so the
            // write lands on that layer.
            double h = hash(x, z * 31 + k, seed ^ 0x51abL);
            Block b = h < 0.42 ? Blocks.f_50079_ : h < 0.66 ? Blocks.f_50652_
                    : h < 0.86 ? Blocks.f_50069_ : Blocks.f_152544_;
            level.m_7731_(m, b.m_49966_(), 2);
        }
    }

    /**
     * A fall counts as near when the column lies in a square of half-width f[6] + 7 around the
     * point (f[0], f[1]). The other end point, (f[7], f[8]), is not tested here.
     */
    private static boolean nearFall(List<double[]> falls, int x, int z) {
        for (double[] f : falls) {
            if (Math.abs(f[0] - x) < f[6] + 7 && Math.abs(f[1] - z) < f[6] + 7) {
                return true;
            }
        }
        return false;
    }

    /** Dry bank land beside the water: ground patches and plants. */
    private static void bankColumn(WorldGenLevel level, BlockPos.MutableBlockPos m, int x, int z,
                                   int ground, double edge, double w, boolean cold, boolean forest,
                                   long seed) {
        BlockState g = level.m_8055_(m.m_122178_(x, ground, z));
        if (!natural(g)) {
            return;
        }
        // Bank zones widen with stream width. For w = 1, bank is 1.7: the waterline zone is edge
        // below 1.2, the inner bank reaches 2.9 and the outer bank 4.6.
        double bank = 1.0 + 0.7 * w;
        double h = hash(x, z, seed ^ 3L);
        double p = hash(z, x, seed ^ 5L);
        // free reads ground + 1, so m is reset to ground on the next line, ready for the waterline
        // ground write.
        boolean free = level.m_8055_(m.m_122178_(x, ground + 1, z)).m_60795_();
        m.m_122178_(x, ground, z);
        // right at the waterline: restyle the ground itself
        if (edge < 1.2) {
            // A null pick keeps the ground block. Cold banks restyle 55% of waterline cells, and
            // warm banks restyle 72%.
            Block b = cold
                    ? (h < 0.35 ? Blocks.f_49994_ : h < 0.55 ? Blocks.f_50079_ : null)
                    : (h < 0.18 ? Blocks.f_220864_ : h < 0.32 ? Blocks.f_152549_
                    : h < 0.43 ? Blocks.f_50546_ : h < 0.58 ? Blocks.f_152544_
                    : h < 0.65 ? Blocks.f_50129_ : h < 0.72 ? Blocks.f_50079_ : null);
            if (b != null) {
                level.m_7731_(m, b.m_49966_(), 2);
            }
            // Warm waterline plants need an air cell above. Draws below 0.14 place one plant and
            // draws from 0.14 to 0.22 place another.
            if (!cold && free && p < 0.14) {
                put(level, m.m_122178_(x, ground + 1, z), Blocks.f_152543_.m_49966_());
            } else if (!cold && free && p < 0.22) {
                put(level, m.m_122178_(x, ground + 1, z), Blocks.f_50035_.m_49966_());
            }
            return;
        }
        if (cold) {
            // cold banks: only a rare rock
            if (edge < 1.2 + bank && free && p < 0.05) {
                put(level, m.m_122178_(x, ground + 1, z), Blocks.f_50079_.m_49966_());
            }
            return;
        }
        if (!free) {
            return;
        }
        // soil is the dirt tag or one extra block. Most inner and outer plants need it.
        boolean soil = g.m_204336_(BlockTags.f_144274_) || g.m_60713_(Blocks.f_152544_);
        if (edge < 1.2 + bank) {
            if (!soil) {
                if (p < 0.08) {
                    put(level, m.m_122178_(x, ground + 1, z), Blocks.f_152543_.m_49966_());
                }
                return;
            }
            // inner bank: ground patch and dense plants
            if (h < 0.12 && g.m_60713_(Blocks.f_50440_)) {
                level.m_7731_(m.m_122178_(x, ground, z), Blocks.f_152544_.m_49966_(), 2);
            }
            m.m_122178_(x, ground + 1, z);
            // p bands give about 13%, 13%, 4%, 12%, 4%, 2%, 2.5% and 7.5%, plus 3% leaf litter in
            // forest. The tall plant is skipped unless both cells are air, and put skips occupied
            // cells.
            if (p < 0.13) {
                tall(level, m, Blocks.f_50359_);
            } else if (p < 0.26) {
                put(level, m, Blocks.f_50035_.m_49966_());
            } else if (p < 0.30) {
                tall(level, m, Blocks.f_50360_);
            } else if (p < 0.42) {
                put(level, m, Blocks.f_50034_.m_49966_());
            } else if (p < 0.46) {
                put(level, m, Blocks.f_152541_.m_49966_());
            } else if (p < 0.48) {
                put(level, m, Blocks.f_152542_.m_49966_());
            } else if (p < 0.505) {
                put(level, m, Blocks.f_152545_.m_49966_().m_61124_(BlockStateProperties.f_61374_, face(x, z)));
            } else if (p < 0.58) {
                put(level, m, Blocks.f_152543_.m_49966_());
            } else if (forest && p < 0.61) {
                put(level, m, fallenLeaves(h));
            }
            return;
        }
        if (edge < 1.2 + 2 * bank) {
            // outer bank: sparse scatter
            m.m_122178_(x, ground + 1, z);
            // The outer bank gets a 1.2% boulder on any ground and a 0.6% log on soil only. A
            // non-soil draw between 0.012 and 0.018 places nothing.
            if (p < 0.012) {
                boulder(level, m, x, ground, z, h);
            } else if (p < 0.018 && soil) {
                fallenLog(level, m, x, ground, z, h, forest); // a log down across the bank
            } else if (soil) {
                if (p < 0.13) {
                    put(level, m, Blocks.f_50034_.m_49966_());
                } else if (p < 0.19) {
                    put(level, m, Blocks.f_50035_.m_49966_());
                } else if (forest && p < 0.24) {
                    put(level, m, fallenLeaves(h));
                }
            }
        }
    }

    /** Ground around a spring source. */
    private static void springColumn(WorldGenLevel level, BlockPos.MutableBlockPos m, IslandSampler s,
                                     IslandSampler.Column c, Island is, int x, int z,
                                     int ground, int water, long seed) {
        // q is the column's measure against this spring, and values below 1.0 count as inside. The
        // ground must be natural or one of the two extra bed blocks.
        double[] sp = is.springs.get(s.springOf(c));
        double q = s.springQ(c);
        double h = hash(x, z, seed ^ 0xbL);
        double p = hash(z, x, seed ^ 0xdL);
        BlockState g = level.m_8055_(m.m_122178_(x, ground, z));
        if (!natural(g) && !g.m_60713_(Blocks.f_50129_) && !g.m_60713_(Blocks.f_220864_)) {
            return;
        }
        // ang is the direction from the spring point (sp[0], sp[1]) to the column. out is the
        // cosine of that direction against the vector (sp[4], sp[5]), scaled by that vector's
        // length, so it is negative on the far side.
        double ang = Math.atan2(c.v - sp[1], c.u - sp[0]);
        double out = Math.cos(ang) * sp[4] + Math.sin(ang) * sp[5];   // projection onto (sp[4], sp[5])
        if (q < 1.0) {
            // inside the spring
            if (water != Integer.MIN_VALUE) {
                // m still points at the ground here, so the bed block is replaced. The dripleaf
                // needs that exact block one above the ground and air two above, which means water
                // one block deep.
                level.m_7731_(m, (h < 0.42 ? Blocks.f_50129_ : h < 0.8 ? Blocks.f_220864_ : Blocks.f_152544_)
                        .m_49966_(), 2);
                // waterlogged small dripleaf where the water is one block deep
                if (p < 0.12 && level.m_8055_(m.m_122178_(x, ground + 1, z)).m_60713_(Blocks.f_49990_)
                        && level.m_8055_(m.m_122178_(x, ground + 2, z)).m_60795_()) {
                    smallDripleaf(level, m.m_122178_(x, ground + 1, z), x, z, true);
                }
                return;
            }
            // A dry inside cell is restyled in every case. Plants follow only under air: 40% one
            // plant, and a dripleaf for 10% of draws when h chose the first or last block.
            level.m_7731_(m, (h < 0.40 ? Blocks.f_152544_
                    : h < 0.65 ? Blocks.f_220864_ : h < 0.85 ? Blocks.f_152549_ : Blocks.f_50129_).m_49966_(), 2);
            if (!level.m_8055_(m.m_122178_(x, ground + 1, z)).m_60795_()) {
                return;
            }
            if (p < 0.40) {
                put(level, m, Blocks.f_152543_.m_49966_());
            } else if (p < 0.50 && (h < 0.4 || h >= 0.85)) {
                smallDripleaf(level, m, x, z, false);
            }
            return;
        }
        // a narrow angular band near the spring gets a raised edging
        boolean edging = q < 1.35 && Math.abs(Math.sin((ang - Math.atan2(sp[5], sp[4]) - 2.0) / 2.0)) < 0.28;
        if (edging && p < 0.55) {
            level.m_7731_(m, Blocks.f_220864_.m_49966_(), 2);
            BlockState brick = h < 0.5 ? Blocks.f_220844_.m_49966_()
                    : h < 0.8 ? Blocks.f_220849_.m_49966_()
                    : Blocks.f_50079_.m_49966_();
            // The first check leaves m at ground + 1 whichever way it answers, so the brick lands
            // above the restyled ground, in air or a replaceable block.
            if (level.m_8055_(m.m_122178_(x, ground + 1, z)).m_60795_()
                    || level.m_8055_(m).m_247087_()) {
                level.m_7731_(m, brick, 2);
            }
            return;
        }
        // Outside the spring, 30%, 15%, 13% and 8% of cells get a new ground block, and 34% keep
        // theirs.
        Block b = h < 0.30 ? Blocks.f_152544_
                : h < 0.45 ? Blocks.f_152549_
                : h < 0.58 ? Blocks.f_50546_
                : h < 0.66 ? Blocks.f_220864_ : null;
        if (b != null) {
            level.m_7731_(m, b.m_49966_(), 2);
        }
        if (!level.m_8055_(m.m_122178_(x, ground + 1, z)).m_60795_()) {
            return;
        }
        // On the far side (out below -0.35), draws under 0.22 take one of two plants and bypass
        // the lower bands. Columns with out at -0.35 or above use the ordinary ladder. The faced
        // block needs ground restyled to one of two particular blocks.
        if (out < -0.35 && p < 0.22) {
            put(level, m, (p < 0.09 ? Blocks.f_152542_ : Blocks.f_152541_).m_49966_());
        } else if (p < 0.08) {
            put(level, m, Blocks.f_50079_.m_49966_());
        } else if (p < 0.14 && (b == Blocks.f_152544_ || b == Blocks.f_220864_)) {
            put(level, m, Blocks.f_152545_.m_49966_().m_61124_(BlockStateProperties.f_61374_, face(x, z)));
        } else if (p < 0.40) {
            put(level, m, Blocks.f_152543_.m_49966_());
        } else if (p < 0.50) {
            put(level, m, Blocks.f_50035_.m_49966_());
        } else if (p < 0.56) {
            put(level, m, fallenLeaves(h));
        }
    }

    private static void smallDripleaf(WorldGenLevel level, BlockPos.MutableBlockPos m, int x, int z, boolean wet) {
        // A dry placement needs air above m. The wet case skips this check because its caller
        // already tested the cell two above the ground.
        if (!level.m_8055_(m.m_7494_()).m_60795_() && !wet) {
            return;
        }
        // Both halves face the same way, set by face(x, z). The wet flag goes only into the lower
        // half; the upper half gets false.
        BlockState lower = Blocks.f_152547_.m_49966_()
                .m_61124_(SmallDripleafBlock.f_52858_, DoubleBlockHalf.LOWER)
                .m_61124_(BlockStateProperties.f_61374_, face(x, z))
                .m_61124_(BlockStateProperties.f_61362_, wet);
        BlockState upper = lower.m_61124_(SmallDripleafBlock.f_52858_, DoubleBlockHalf.UPPER)
                .m_61124_(BlockStateProperties.f_61362_, false);
        BlockPos at = m.m_7949_();
        // Both halves are written only when the cell above at is air.
        if (!level.m_8055_(at.m_7494_()).m_60795_()) {
            return;
        }
        level.m_7731_(at, lower, 2);
        level.m_7731_(at.m_7494_(), upper, 2);
    }

    // ------------------------------------------------------------------
    // fall faces
    // ------------------------------------------------------------------

    /**
     * Dresses the terrain around one fall: scans the column box around it (clipped to the chunk),
     * restyles natural blocks with an open side, hangs vines off them, and puts plants on the
     * ground near the top of the fall.
     */
    private static void fallDressing(WorldGenLevel level, ChunkPos cp, BlockPos.MutableBlockPos m,
                                     double[] f, long seed) {
        // The box covers both points (f[0], f[1]) and (f[7], f[8]), grown by reach = f[6] + 4, and
        // is then clipped to the chunk bounds. A fall wholly outside the chunk leaves an empty box
        // and returns.
        double reach = f[6] + 4.0;
        int x0 = (int) Math.floor(Math.min(f[0], f[7]) - reach);
        int x1 = (int) Math.ceil(Math.max(f[0], f[7]) + reach);
        int z0 = (int) Math.floor(Math.min(f[1], f[8]) - reach);
        int z1 = (int) Math.ceil(Math.max(f[1], f[8]) + reach);
        x0 = Math.max(x0, cp.m_45604_());
        x1 = Math.min(x1, cp.m_45608_());
        z0 = Math.max(z0, cp.m_45605_());
        z1 = Math.min(z1, cp.m_45609_());
        if (x0 > x1 || z0 > z1) {
            return;
        }
        // Heights run from three below f[3] to two above f[2].
        int yLo = (int) f[3] - 3;
        int yHi = (int) f[2] + 2;
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                // Distance is measured to the nearer of the two points, so the dressed area is two
                // discs, not the band between them.
                double d = Math.min(Math.hypot(x - f[0], z - f[1]), Math.hypot(x - f[7], z - f[8]));
                if (d > reach) {
                    continue;
                }
                for (int y = yLo; y <= yHi; y++) {
                    BlockState st = level.m_8055_(m.m_122178_(x, y, z));
                    if (!natural(st)) {
                        continue;
                    }
                    // facing a gap of air or water = a real open face of the drop
                    Direction open = null;
                    // The first horizontal neighbour that is air or water becomes the open side.
                    // Blocks with no such neighbour are left unchanged.
                    for (Direction dir : Direction.Plane.HORIZONTAL) {
                        BlockState nb = level.m_8055_(m.m_122178_(x + dir.m_122429_(), y, z + dir.m_122431_()));
                        if (nb.m_60795_() || nb.m_60819_().m_205070_(FluidTags.f_13131_)) {
                            open = dir;
                            break;
                        }
                    }
                    if (open == null) {
                        continue;
                    }
                    double h = hash(x * 31 + y, z, seed ^ 0x17L);
                    // 36%, 14%, 10% and 5% of open-faced blocks are restyled, and 35% keep their
                    // block.
                    Block b = h < 0.36 ? Blocks.f_50079_
                            : h < 0.50 ? Blocks.f_152544_
                            : h < 0.60 ? Blocks.f_50652_
                            : h < 0.65 ? Blocks.f_50223_ : null;
                    if (b != null) {
                        level.m_7731_(m.m_122178_(x, y, z), b.m_49966_(), 2);
                    }
                    // vines hanging down from the open face
                    BlockPos air = new BlockPos(x + open.m_122429_(), y, z + open.m_122431_());
                    // Vines start in the open cell beside the block, with 22% odds, and only when
                    // that cell is inside this chunk.
                    if (hash(x, z * 17 + y, seed ^ 0x1dL) < 0.22 && level.m_8055_(air).m_60795_()
                            && inChunk(cp, air)) {
                        // The vine's side property faces back toward the block it hangs from, the
                        // opposite of open.
                        BlockState vine = Blocks.f_50191_.m_49966_()
                                .m_61124_(VineBlock.m_57883_(open.m_122424_()), true);
                        // The hash is below 1, so len ranges from 1 to 4. The drop stops at the
                        // first cell that is not air.
                        int len = 1 + (int) (hash(y, x, seed ^ 0x1fL) * 4);
                        for (int k = 0; k < len; k++) {
                            BlockPos vp = air.m_6625_(k);
                            if (!level.m_8055_(vp).m_60795_()) {
                                break;
                            }
                            level.m_7731_(vp, vine, 2);
                        }
                    }
                }
                // plants on the ground near the top of the fall
                int topY = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z);
                // Ground plants go in the band from yHi - 4 to yHi + 3 and outside f[6] + 0.5 of
                // the nearer point. After the air check, m sits at topY, where put writes.
                if (topY >= yHi - 4 && topY <= yHi + 3 && d > f[6] + 0.5) {
                    BlockState below = level.m_8055_(m.m_122178_(x, topY - 1, z));
                    if (natural(below) && level.m_8055_(m.m_122178_(x, topY, z)).m_60795_()) {
                        double h = hash(z, x, seed ^ 0x25L);
                        if (h < 0.12) {
                            // h is below 0.12 here, so h * 8 is below 0.96 and spreads over all
                            // four leaf kinds.
                            put(level, m, fallenLeaves(h * 8));
                        } else if (h < 0.35) {
                            put(level, m, Blocks.f_50034_.m_49966_());
                        } else if (h < 0.45) {
                            put(level, m, Blocks.f_50035_.m_49966_());
                        }
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // small molds
    // ------------------------------------------------------------------

    /** A small rock on the bank, sometimes two high or topped with a carpet. */
    private static void boulder(WorldGenLevel level, BlockPos.MutableBlockPos m, int x, int ground,
                                int z, double h) {
        // put may refuse the base cell, but the upper checks only test ground + 2.
        put(level, m.m_122178_(x, ground + 1, z), Blocks.f_50079_.m_49966_());
        // h below 0.4 gives a second block, chosen by h below 0.2. h above 0.6 gives a top layer,
        // and h from 0.4 to 0.6 leaves the rock single.
        if (h < 0.4 && level.m_8055_(m.m_122178_(x, ground + 2, z)).m_60795_()) {
            put(level, m, (h < 0.2 ? Blocks.f_152544_ : Blocks.f_50079_).m_49966_());
        }
        if (h > 0.6 && level.m_8055_(m.m_122178_(x, ground + 2, z)).m_60795_()) {
            put(level, m, Blocks.f_152543_.m_49966_());
        }
    }

    /**
     * A fallen log lying on flat ground. Every log cell is checked first — same surface height,
     * natural ground below, air or replaceable above, all inside the chunk — before any block is
     * placed.
     */
    private static void fallenLog(WorldGenLevel level, BlockPos.MutableBlockPos m, int x, int ground,
                                  int z, double h, boolean forest) {
        // The cast binds before %, so len is 3 + ((int)(h * 10) % 2). For example, h = 0.37 gives
        // 3 % 2 = 1 and length 4, and h = 0.42 gives length 3.
        boolean alongX = h < 0.5;
        int len = 3 + (int) (h * 10) % 2;                 // 3..4 rough lengths
        // The chunk is found by shifting by 4. A cell over the border stops the log before
        // anything is placed.
        int cx = x >> 4, cz = z >> 4;
        for (int k = 0; k < len; k++) {
            int lx = alongX ? x + k : x;
            int lz = alongX ? z : z + k;
            if (lx >> 4 != cx || lz >> 4 != cz) {
                return;                                   // chunk containment
            }
            // The surface one below the heightmap top must equal ground at every cell, which keeps
            // the log level.
            int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, lx, lz) - 1;
            if (top != ground || !natural(level.m_8055_(m.m_122178_(lx, top, lz)))) {
                return;                                   // uneven or unnatural ground
            }
            BlockState up = level.m_8055_(m.m_122178_(lx, top + 1, lz));
            if (!up.m_60795_() && !up.m_247087_()) {
                return;                                   // something solid in the way
            }
        }
        // Forest logs use one of two kinds, with the first only when h is below 0.25. Other banks
        // use a single kind.
        Block log = forest ? (h < 0.25 ? Blocks.f_50004_ : Blocks.f_50000_) : Blocks.f_49999_;
        BlockState st = log.m_49966_().m_61124_(RotatedPillarBlock.f_55923_,
                alongX ? Direction.Axis.X : Direction.Axis.Z);
        for (int k = 0; k < len; k++) {
            int lx = alongX ? x + k : x;
            int lz = alongX ? z : z + k;
            BlockState up = level.m_8055_(m.m_122178_(lx, ground + 1, lz));
            // m sits at ground + 1, so the cell above it is cleared first. This means no upper
            // half of a tall plant is left on the log.
            if (up.m_60734_() instanceof DoublePlantBlock) {
                level.m_7731_(m.m_7494_(), Blocks.f_50016_.m_49966_(), 2);   // clear the upper half
            }
            level.m_7731_(m.m_122178_(lx, ground + 1, lz), st, 2);
            // Seed 41 is fixed, so the 45% top dressing depends only on position and not on the
            // pass seed.
            if (hash(lx, lz, 41) < 0.45 && level.m_8055_(m.m_122178_(lx, ground + 2, lz)).m_60795_()) {
                level.m_7731_(m, Blocks.f_152543_.m_49966_(), 2);
            }
        }
    }

    /** Persistent leaves used as ground litter. */
    private static BlockState fallenLeaves(double h) {
        // Bands of 30%, 30%, 20% and 20%. The property set to true marks the leaves as persistent.
        Block b = h < 0.3 ? Blocks.f_50050_
                : h < 0.6 ? Blocks.f_50055_
                : h < 0.8 ? Blocks.f_152470_
                : Blocks.f_50051_;
        return b.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
    }

    // ------------------------------------------------------------------
    // tiny helpers
    // ------------------------------------------------------------------

    private static void put(WorldGenLevel level, BlockPos.MutableBlockPos m, BlockState st) {
        BlockState here = level.m_8055_(m);
        // Writes only into air, or into a replaceable cell whose fluid state passes m_76178_.
        // Otherwise the cell is left as it is and the caller is not told.
        if (here.m_60795_() || (here.m_247087_() && here.m_60819_().m_76178_())) {
            level.m_7731_(m, st, 2);
        }
    }

    /** A two-block-high plant at {@code m}, only where both cells are air. */
    private static void tall(WorldGenLevel level, BlockPos.MutableBlockPos m, Block b) {
        // m itself is not moved. The write goes through at, taken from m.
        if (!level.m_8055_(m).m_60795_() || !level.m_8055_(m.m_7494_()).m_60795_()) {
            return;
        }
        BlockPos at = m.m_7949_();
        level.m_7731_(at, b.m_49966_().m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.LOWER), 2);
        level.m_7731_(at.m_7494_(), b.m_49966_().m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER), 2);
    }

    /** Terrain blocks the decoration may restyle — never placed structures. */
    static boolean natural(BlockState st) {
        // Every ground restyle, the pool rim, the fall faces and the log checks all go through
        // this test. Any block outside these tags and blocks is left alone.
        return st.m_204336_(BlockTags.f_144274_)                  // dirt family
                || st.m_204336_(BlockTags.f_13061_)
                || st.m_60713_(Blocks.f_49994_)
                || st.m_204336_(BlockTags.f_13029_)
                || st.m_60713_(Blocks.f_152497_)
                || st.m_60713_(Blocks.f_50129_)
                || st.m_60713_(Blocks.f_220864_)
                || st.m_60713_(Blocks.f_152544_)
                || st.m_60713_(Blocks.f_50127_);
    }

    private static boolean inChunk(ChunkPos cp, BlockPos p) {
        // An arithmetic shift rounds toward negative infinity, so x = -1 maps to chunk -1 as
        // required.
        return (p.m_123341_() >> 4) == cp.f_45578_ && (p.m_123343_() >> 4) == cp.f_45579_;
    }

    private static Direction face(int x, int z) {
        // hash * 4 lies in [0,4), and & 3 keeps the index between 0 and 3. Seed 53 fixes the
        // facing per column whatever the pass seed.
        return Direction.m_122407_((int) (hash(x, z, 53) * 4) & 3);
    }

    /** Deterministic per-column hash in [0,1). */
    static double hash(int x, int z, long seed) {
        // The long products mix each coordinate, and two shift-xor steps with a multiply spread
        // the bits. Swapped arguments or another seed give an unrelated value.
        long v = seed ^ (x * 0x9e3779b97f4a7c15L) ^ (z * 0xc2b2ae3d27d4eb4fL);
        v = (v ^ (v >>> 31)) * 0xbf58476d1ce4e5b9L;
        v ^= v >>> 29;
        // Keeps 40 bits above bit 10 and divides by 2^40, so the result lies in [0,1).
        return (v >>> 11 & 0xffffffffffL) / 1099511627776.0;
    }
}
