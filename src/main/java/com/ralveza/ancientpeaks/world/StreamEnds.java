package com.ralveza.ancientpeaks.world;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;

/**
 * Resolves stream water at the edge of Highland Plains on islands:
 *
 * <ul>
 *   <li><b>On Plains</b>, any stray water is drained to dry air and the exposed
 *       bed is turned to grass.</li>
 *   <li><b>On the peak</b>, wherever the stream reaches a plains column that is
 *       no higher than the water, a short <em>dam</em> is raised on the two
 *       columns past the edge; where the plan's flow heads into the plains a
 *       swallow hole is cut instead of letting the water run on.</li>
 * </ul>
 */
public final class StreamEnds {
    private StreamEnds() {
    }

    static final ResourceKey<Biome> PLAINS = ResourceKey.m_135785_(Registries.f_256952_,
            new ResourceLocation("ancientpeaks", "highland_plains"));
    /** Sea level; columns at or below it are not treated as island land. */
    static final int SEA = 63;

    /**
     * Reflective lookups into the optional stream engine. Null if the engine or
     * these members are absent -- the pass then still drains stray water and
     * seals by world biome, just without the flow-aligned hole cuts.
     */
    private static boolean looked;
    private static Method active, plan, flowX, flowZ, inChannel;

    private static synchronized void look() {
        if (looked) return;
        // The flag is set before the attempt, so a failed lookup is not retried on every chunk.
        looked = true;
        try {
            Class<?> wg = Class.forName("dev.streamsreflowing.worldgen.StreamsWorldgen");
            Class<?> eng = Class.forName("dev.streamsreflowing.core.RiverEngine");
            Class<?> planClass = Class.forName("dev.streamsreflowing.core.compose.ColumnPlan");
            active = wg.getMethod("active");
            plan = eng.getMethod("plan", int.class, int.class);
            flowX = planClass.getMethod("flowDirX");
            flowZ = planClass.getMethod("flowDirZ");
            inChannel = planClass.getMethod("inChannel");
        } catch (Throwable t) {
            // With active null the engine stays null, and flow() always returns null.
            active = null; // drain + biome-seal still work; only flow alignment lost
        }
    }

    /** The plan's unit flow direction at a column, or null. */
    private static double[] flow(Object engine, int x, int z) {
        if (engine == null) return null;
        try {
            Object p = plan.invoke(engine, x, z);
            if (!(boolean) inChannel.invoke(p)) return null;
            double fx = (double) flowX.invoke(p), fz = (double) flowZ.invoke(p);
            double n = Math.hypot(fx, fz);
            // A near-zero flow vector has no usable direction, so no hole is aligned to it.
            return n < 1e-6 ? null : new double[] { fx / n, fz / n };
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Drain/seal a chunk. Only island chunks are touched.
     */
    public static void run(WorldGenLevel level, ChunkPos cp) {
        if (Island.PLAINS_OPEN) return;
        IslandSampler s = IslandSampler.ACTIVE;
        if (s == null || s.islandAt(cp.m_151390_(), cp.m_151393_()) == null) return;
        look();
        Object engine = null;
        try {
            if (active != null) engine = active.invoke(null);
        } catch (Throwable ignored) {
        }

        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        List<int[]> holes = new ArrayList<>();            // {x,z,surfaceY} - swallow holes to cut
        Set<Long> dams = new HashSet<>();                 // dam columns already queued (deduped)
        List<Integer> damY = new ArrayList<>();           // dam top, parallel to damList
        List<int[]> damList = new ArrayList<>();          // {x,z} parallel to damY
        for (int dx = 0; dx < 16; dx++) for (int dz = 0; dz < 16; dz++) {
            int x = cp.m_45604_() + dx, z = cp.m_45605_() + dz;
            int top = surface(level, m, x, z);
            if (top <= SEA) continue;                     // at or below sea level
            boolean plains = isPlains(level, m, x, top, z);
            boolean wet = level.m_6425_(m.m_122178_(x, top, z)).m_205070_(FluidTags.f_13131_);
            if (plains) {
                // A stream must stop on land: drain any stray water to dry air.
                if (wet) drain(level, m, x, top, z);
            } else if (wet) {
                // Mountain water next to plains: cut a hole where the flow heads
                // into the plains, and dam the edge where the plain is not higher.
                double[] f = null;
                boolean flowLooked = false, hole = false;
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    int nx = x + d.m_122429_(), nz = z + d.m_122431_();
                    int nTop = surface(level, m, nx, nz);
                    // The biome is sampled no lower than sea level, even where the neighbour's
                    // surface lies below it.
                    if (!isPlains(level, m, nx, Math.max(nTop, SEA), nz)) continue;  // not a plains neighbour
                    // The reflective plan lookup runs at most once per water column, and only once
                    // a plains neighbour is found.
                    if (!flowLooked) { f = flow(engine, x, z); flowLooked = true; }
                    // Both vectors are unit length, so a dot product above 0.5 means the flow is
                    // within 60 degrees of this neighbour's direction.
                    if (f != null && f[0] * d.m_122429_() + f[1] * d.m_122431_() > 0.5) hole = true;
                    // The water sits at least as high as the plain it runs into:
                    // queue a dam on the two columns just past the edge.
                    if (nTop <= top) {
                        for (int k = 1; k <= 2; k++) {
                            int lx = x + d.m_122429_() * k, lz = z + d.m_122431_() * k;
                            // x goes in the high 32 bits and z in the low 32 bits, masked as
                            // unsigned, so a negative z cannot overwrite x. When two water columns
                            // queue the same dam column, the first queued top wins.
                            if (dams.add(((long) lx << 32) ^ (lz & 0xffffffffL))) {
                                damList.add(new int[] { lx, lz });
                                // The dam top is one above the water surface. Water at 80 gives
                                // grass at 81 over dirt.
                                damY.add(top + 1);
                            }
                        }
                    }
                }
                if (hole) holes.add(new int[] { x, z, top });
            }
        }
        // Dams and holes are written only after the scan. Every column test during the scan
        // therefore sees the terrain as generated, not edits from this pass.
        for (int i = 0; i < damList.size(); i++)
            dam(level, m, damList.get(i)[0], damList.get(i)[1], damY.get(i));

        for (int[] h : holes) swallowHole(level, m, h[0], h[1], h[2]);
        // Engine-seeded swallow holes of the island that fall inside this chunk,
        // cut at the lower of the seeded height and the surface.
        Island is = s.islandAt(cp.m_151390_(), cp.m_151393_());
        if (is != null) {
            for (double[] sink : is.sinksWorld()) {
                int x = (int) Math.floor(sink[0]), z = (int) Math.floor(sink[1]);
                // >> 4 floors, so negative coordinates map to the right chunk: x = -1 is chunk -1.
                // Each sink is cut only by the chunk that contains it.
                if (x >> 4 != cp.f_45578_ || z >> 4 != cp.f_45579_) continue;
                int wy = (int) Math.floor(sink[2]), top = surface(level, m, x, z);
                // The hole mouth is never placed above the current surface.
                swallowHole(level, m, x, z, Math.min(wy, top));
            }
        }
    }

    /** Topmost block that is not air and not a dry replaceable block (water counts),
     *  searched down from the WORLD_SURFACE_WG heightmap. */
    private static int surface(WorldGenLevel level, BlockPos.MutableBlockPos m, int x, int z) {
        // The search starts one above the heightmap, capped at the highest buildable y.
        int y = Math.min(level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z) + 1,
                level.m_151558_() - 1);
        int floor = level.m_141937_();
        for (; y > floor; y--) {
            BlockState st = level.m_8055_(m.m_122178_(x, y, z));
            if (!st.m_60795_() && !(st.m_247087_() && st.m_60819_().m_76178_())) return y;
        }
        // If nothing is found, the floor is returned, which is at or below SEA, so the caller
        // skips the column.
        return floor;
    }

    private static boolean isPlains(WorldGenLevel level, BlockPos.MutableBlockPos m, int x, int y, int z) {
        return level.m_204166_(m.m_122178_(x, y, z)).m_203565_(PLAINS);
    }

    /** Drain water to dry air down to sea level, then grass over the exposed bed. */
    private static void drain(WorldGenLevel level, BlockPos.MutableBlockPos m, int x, int top, int z) {
        // Draining stops at the first non-water cell, and never below SEA + 1. Only the listed
        // block kinds under the water become grass.
        for (int y = top; y > SEA; y--) {
            if (!level.m_6425_(m.m_122178_(x, y, z)).m_205070_(FluidTags.f_13131_)) {
                BlockState st = level.m_8055_(m);
                if (st.m_60713_(Blocks.f_50493_) || st.m_60713_(Blocks.f_220864_) || st.m_60713_(Blocks.f_50129_)
                        || st.m_60713_(Blocks.f_49994_) || st.m_60713_(Blocks.f_49992_))
                    level.m_7731_(m, Blocks.f_50440_.m_49966_(), 2);
                return;
            }
            level.m_7731_(m, Blocks.f_50016_.m_49966_(), 2);
        }
    }

    /**
     * The seal on a mountain stream running into a plains column: the column is
     * raised with soil up to {@code y}, capped with grass, and any water or
     * replaceable block just above the cap is cleared.
     */
    private static void dam(WorldGenLevel level, BlockPos.MutableBlockPos m, int x, int z, int y) {
        int top = surface(level, m, x, z);
        boolean wet = level.m_6425_(m.m_122178_(x, top, z)).m_205070_(FluidTags.f_13131_);
        // Wet column outside the plains: leave it.
        if (wet && !isPlains(level, m, x, top, z)) return;
        // Never build where the terrain is already at or above the dam top.
        if (top >= y) return;
        for (int yy = top; yy <= y; yy++) {
            m.m_122178_(x, yy, z);
            BlockState st = level.m_8055_(m);
            // The surface cell is only replaced when it is water or air.
            if (yy == top && !st.m_60819_().m_205070_(FluidTags.f_13131_) && !st.m_60795_()) continue;
            BlockState fill = (yy == y) ? Blocks.f_50440_.m_49966_()
                                    : Blocks.f_50493_.m_49966_();
            level.m_7731_(m, fill, 2);
        }
        // The cell above the cap is cleared if it is a non-air replaceable block, or if it holds
        // water.
        BlockState above = level.m_8055_(m.m_122178_(x, y + 1, z));
        if (!above.m_60795_() && above.m_247087_()) {
            level.m_7731_(m, Blocks.f_50016_.m_49966_(), 2);
        } else {
            if (level.m_6425_(m).m_205070_(FluidTags.f_13131_))
                level.m_7731_(m, Blocks.f_50016_.m_49966_(), 2);
        }
    }

    /**
     * Cuts a swallow hole: a dry shaft below {@code wy} with water at its
     * bottom, lined on the four sides, and a scheduled fluid tick so the water
     * starts moving into it.
     */
    private static void swallowHole(WorldGenLevel level, BlockPos.MutableBlockPos m, int x, int z, int wy) {
        // Column hash, so each shaft's depth and lining are the same whichever chunk cuts it.
        // floorMod keeps the remainder in 0..6 even when the product wraps negative, so depth is
        // 12 to 18.
        long h = x * 341873128712L ^ z * 132897987541L;
        int depth = 12 + (int) Math.floorMod(h, 7L);
        // The bottom stays at least 4 above the world floor, so the floor block at bottom - 1 is
        // always inside the world. Example: wy 70, depth 15 gives bottom 55, air from 70 to 57,
        // water at 56 and 55, floor at 54.
        int bottom = Math.max(level.m_141937_() + 4, wy - depth);
        // Clearing stops at bottom + 2, so the two water cells are placed, not cleared.
        for (int y = wy; y > bottom + 1; y--) level.m_7731_(m.m_122178_(x, y, z), Blocks.f_50016_.m_49966_(), 2);
        // Water at the bottom of the shaft, on a solid floor.
        level.m_7731_(m.m_122178_(x, bottom + 1, z), Blocks.f_49990_.m_49966_(), 2);
        level.m_7731_(m.m_122178_(x, bottom, z), Blocks.f_49990_.m_49966_(), 2);
        level.m_7731_(m.m_122178_(x, bottom - 1, z), Blocks.f_50079_.m_49966_(), 2);
        // Line the shaft: open dry cells around it are walled, the upper part
        // mixed by a position hash; surface water next to the mouth gets a tick.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            int nx = x + d.m_122429_(), nz = z + d.m_122431_();
            for (int y = wy - 1; y >= bottom; y--) {
                m.m_122178_(nx, y, nz);
                BlockState st = level.m_8055_(m);
                // Cells holding fluid and solid cells are left alone. Only air or dry replaceable
                // cells are walled.
                if (!st.m_60819_().m_76178_() || !(st.m_60795_() || st.m_247087_())) continue;
                // Only the five cells below the mouth (y > wy - 6) are mixed, about two in three
                // picking the first block. Deeper cells always take the second.
                boolean mossy = Math.floorMod(h + y * 31L + nx * 7L + nz, 3L) != 0L && y > wy - 6;
                level.m_7731_(m, (mossy ? Blocks.f_50079_ : Blocks.f_50652_).m_49966_(), 2);
            }
            m.m_122178_(nx, wy, nz);
            if (level.m_6425_(m).m_205070_(FluidTags.f_13131_))
                level.m_186469_(m.m_7949_(), Fluids.f_76193_, 2);
        }
        // Replace stone, dirt or cobblestone on the four rim neighbours.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            m.m_122178_(x + d.m_122429_(), wy, z + d.m_122431_());
            BlockState st = level.m_8055_(m);
            if (st.m_60713_(Blocks.f_50069_) || st.m_60713_(Blocks.f_50493_) || st.m_60713_(Blocks.f_50652_))
                level.m_7731_(m, Blocks.f_152544_.m_49966_(), 2);
        }
        // Kick the water at the bottom of the shaft into motion.
        level.m_186469_(new BlockPos(x, bottom + 1, z), Fluids.f_76193_, 2);
    }

}
