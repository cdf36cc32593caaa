/* Stand-in for Minecraft's NoiseBasedChunkGenerator (host, not rebuilt here): terrain from the noise settings: the default block where the final density is above 0, the default fluid below sea level, air elsewhere; a plain worm carver for the carving step. */
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.*;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.*;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private static final int CARVER_RANGE = 4;

    private final NoiseGeneratorSettings settings;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, NoiseGeneratorSettings settings) {
        super(biomeSource);
        this.settings = settings;
    }

    public NoiseGeneratorSettings generatorSettings() { return settings; }

    @Override public int getSeaLevel() { return settings.seaLevel(); }

    @Override public int getMinY() { return settings.minY(); }

    @Override public int getGenDepth() { return settings.noiseSettings().height(); }

    /** The block the noise gives at height y for a final density. */
    public BlockState noiseState(double density, int y) {
        if (density > 0.0) return settings.defaultBlock();
        // Below sea level every point with a density of 0 or less gets the default fluid.
        // Minecraft decides fluids through aquifers instead, which can leave air or lava below sea
        // level.
        return y < settings.seaLevel() ? settings.defaultFluid() : Blocks.f_50016_.m_49966_();
    }

    public BlockState noiseState(int x, int y, int z, RandomState randomState) {
        return noiseState(randomState.router().f_209391_().m_207386_(new DensityFunction.SinglePointContext(x, y, z)), y);
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        int top = settings.maxY(), bottom = settings.minY();
        if (level != null) {
            top = Math.min(top, level.m_151558_());
            bottom = Math.max(bottom, level.m_141937_());
        }
        DensityFunction fd = randomState.router().f_209391_();
        for (int y = top - 1; y >= bottom; y--) {
            BlockState s = noiseState(fd.m_207386_(new DensityFunction.SinglePointContext(x, y, z)), y);
            if (type.isOpaque().test(s)) return y + 1;
        }
        return bottom;
    }

    /** Plain worm carver (air step only): tunnels started in chunks within CARVER_RANGE, each from the seed and its start chunk, carve the default block of this chunk into air, away from fluids and not above sea level. */
    public void applyCarvers(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomes,
                             StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step) {
        // Only the air step carves here. The biomes, structures and random state passed in are
        // ignored. Minecraft instead runs, for the given step, the carvers configured in the
        // biomes of the chunks around this one.
        if (step != GenerationStep.Carving.AIR) return;
        ChunkPos cp = chunk.m_7697_();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        BlockState air = Blocks.f_50016_.m_49966_();
        for (int sx = cp.f_45578_ - CARVER_RANGE; sx <= cp.f_45578_ + CARVER_RANGE; sx++) {
            for (int sz = cp.f_45579_ - CARVER_RANGE; sz <= cp.f_45579_ + CARVER_RANGE; sz++) {
                RandomSource r = RandomSource.create(RandomState.mix(seed, "carver:" + sx + "," + sz));
                if (r.m_188503_(7) != 0) continue;
                double x = (sx << 4) + r.m_188503_(16), z = (sz << 4) + r.m_188503_(16);
                double y = settings.minY() + 8 + r.m_188503_(Math.max(1, settings.seaLevel() - 8 - settings.minY() - 8));
                float yaw = r.m_188501_() * (float) Math.PI * 2, pitch = (r.m_188501_() - 0.5f) * 0.5f;
                int steps = 40 + r.m_188503_(40);
                for (int i = 0; i < steps; i++) {
                    double radius = 1.5 + 1.0 * Math.sin(Math.PI * i / steps);
                    x += Math.cos(yaw) * Math.cos(pitch);
                    y += Math.sin(pitch);
                    z += Math.sin(yaw) * Math.cos(pitch);
                    yaw += (r.m_188501_() - 0.5f) * 0.4f;
                    pitch = pitch * 0.7f + (r.m_188501_() - 0.5f) * 0.2f;
                    carveSphere(region, cp, p, x, y, z, radius, air);
                }
            }
        }
    }

    private void carveSphere(WorldGenRegion region, ChunkPos cp, BlockPos.MutableBlockPos p, double cx, double cy, double cz,
                             double radius, BlockState air) {
        int minX = cp.m_45604_(), minZ = cp.m_45605_();
        if (cx + radius < minX || cx - radius > minX + 15 || cz + radius < minZ || cz - radius > minZ + 15) return;
        int top = settings.seaLevel() - 1, bottom = settings.minY() + 1;
        for (int x = (int) Math.floor(cx - radius); x <= (int) Math.floor(cx + radius); x++) {
            if (x < minX || x > minX + 15) continue;
            for (int z = (int) Math.floor(cz - radius); z <= (int) Math.floor(cz + radius); z++) {
                if (z < minZ || z > minZ + 15) continue;
                for (int y = (int) Math.floor(cy - radius); y <= (int) Math.floor(cy + radius); y++) {
                    if (y < bottom || y > top) continue;
                    double dx = x + 0.5 - cx, dy = y + 0.5 - cy, dz = z + 0.5 - cz;
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    p.m_122178_(x, y, z);
                    if (!region.m_8055_(p).m_60713_(settings.defaultBlock().m_60734_()) || nearFluid(region, p)) continue;
                    region.m_7731_(p, air, 2);
                }
            }
        }
    }

    private static boolean nearFluid(WorldGenRegion region, BlockPos.MutableBlockPos p) {
        int x = p.m_123341_(), y = p.m_123342_(), z = p.m_123343_();
        int[][] d = { { 1, 0, 0 }, { -1, 0, 0 }, { 0, 1, 0 }, { 0, -1, 0 }, { 0, 0, 1 }, { 0, 0, -1 } };
        boolean near = false;
        for (int[] o : d) {
            if (!region.m_6425_(new BlockPos(x + o[0], y + o[1], z + o[2])).m_76178_()) { near = true; break; }
        }
        p.m_122178_(x, y, z);
        return near;
    }
}
