/* Stand-in for Minecraft's RandomSource (host, not rebuilt here): a seeded random number source, deterministic per seed. */
package net.minecraft.util;

import net.minecraft.world.level.levelgen.XoroshiroRandomSource;

public interface RandomSource {
    static RandomSource create(long seed) { return new XoroshiroRandomSource(seed); }

    static RandomSource create() { return new XoroshiroRandomSource(System.nanoTime() ^ Thread.currentThread().getId() * 0x9E3779B97F4A7C15L); }

    /** A new source seeded from this one. */
    RandomSource fork();

    void setSeed(long seed);

    long m_188505_();

    /** Random int in [0,bound). */
    default int m_188503_(int bound) {
        if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
        long m = (m_188505_() >>> 32) * bound;
        if ((m & 0xFFFFFFFFL) < bound) {
            long threshold = ((1L << 32) - bound) % bound; // unbiased: redraw the few low values that would repeat
            while ((m & 0xFFFFFFFFL) < threshold) m = (m_188505_() >>> 32) * bound;
        }
        return (int) (m >>> 32);
    }

    default boolean m_188499_() { return m_188505_() < 0; }

    /** Random float in [0,1). */
    default float m_188501_() { return (m_188505_() >>> 40) * 0x1.0p-24f; }

    default double nextDouble() { return (m_188505_() >>> 11) * 0x1.0p-53; }

}
