/* Stand-in for Minecraft's NoiseChunk (host, not rebuilt here): the noise of one chunk: its climate sampler (made once per chunk by cachedClimateSampler) and the router's final density down a column (filled through the density function's fillArray, this being the ContextProvider of a column's points). */
package net.minecraft.world.level.levelgen;

import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Climate;

public class NoiseChunk implements DensityFunction.ContextProvider {
    private final RandomState randomState;
    private final ChunkPos pos;
    private final int minY, height;
    private Climate.Sampler sampler;
    private int columnX, columnZ;

    /** The noise of chunk {@code pos} over y in [minY, minY + height). */
    public NoiseChunk(RandomState randomState, ChunkPos pos, int minY, int height) {
        this.randomState = randomState;
        this.pos = pos;
        this.minY = minY;
        this.height = height;
    }

    public static NoiseChunk forChunk(RandomState randomState, ChunkPos pos) {
        NoiseGeneratorSettings s = randomState.settings();
        return new NoiseChunk(randomState, pos, s.minY(), s.noiseSettings().height());
    }

    public ChunkPos pos() { return pos; }

    /** This chunk's climate sampler, made on first use. */
    public synchronized Climate.Sampler climateSampler() {
        if (sampler == null) sampler = cachedClimateSampler(randomState.router(), randomState.settings().spawnTarget());
        return sampler;
    }

    protected Climate.Sampler cachedClimateSampler(NoiseRouter router, List<Climate.ParameterPoint> spawnTarget) {
        return new Climate.Sampler(router.temperature(), router.vegetation(), router.f_209386_(), router.erosion(),
                router.depth(), router.ridges(), spawnTarget);
    }

    /** The final density at every y of column (x, z), index 0 being minY. */
    public synchronized double[] fillColumn(int x, int z) {
        columnX = x;
        columnZ = z;
        double[] values = new double[height];
        randomState.router().f_209391_().m_207362_(values, this);
        return values;
    }

    public int minY() { return minY; }

    @Override
    public DensityFunction.FunctionContext forIndex(int index) { return new DensityFunction.SinglePointContext(columnX, minY + index, columnZ); }
}
