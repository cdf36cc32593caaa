/* Stand-in for Minecraft's WorldgenRandom (host, not rebuilt here): a random source for world generation that draws from a wrapped source and can be reseeded per chunk or feature. */
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class WorldgenRandom implements RandomSource {
    private final RandomSource source;

    public WorldgenRandom(RandomSource randomSource) { this.source = randomSource; }

    @Override public long m_188505_() { return source.m_188505_(); }

    @Override public void setSeed(long seed) { source.setSeed(seed); }

    @Override public RandomSource fork() { return source.fork(); }

    /** Seeds for a chunk's decoration; returns the seed used. */
    public long setDecorationSeed(long levelSeed, int blockX, int blockZ) {
        setSeed(levelSeed);
        long a = m_188505_() | 1L, b = m_188505_() | 1L;
        long seed = blockX * a + blockZ * b ^ levelSeed;
        setSeed(seed);
        return seed;
    }

    /** Seeds for one feature step of a decoration seed. */
    public void setFeatureSeed(long decorationSeed, int index, int step) { setSeed(decorationSeed + index + 10000L * step); }

}
