/* Stand-in for Minecraft's XoroshiroRandomSource (host, not rebuilt here): Xoroshiro128++ whose two state words come from the seed through a SplitMix64 step each. */
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class XoroshiroRandomSource implements RandomSource {
    private static final long GOLDEN = 0x9E3779B97F4A7C15L;
    private long lo, hi;

    public XoroshiroRandomSource(long seed) { setSeed(seed); }

    public XoroshiroRandomSource(long lo, long hi) {
        this.lo = lo;
        this.hi = hi;
        if ((lo | hi) == 0) { this.lo = GOLDEN; this.hi = 0x6A09E667F3BCC909L; }
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /**
     * Seeding differs from Minecraft, which mixes the seed XORed with a fixed constant and then
     * that value plus the golden-ratio step, so the same seed gives other numbers than the game.
     */
    @Override public void setSeed(long seed) {
        lo = mix(seed + GOLDEN);
        hi = mix(seed + 2 * GOLDEN);
        if ((lo | hi) == 0) { lo = GOLDEN; hi = 0x6A09E667F3BCC909L; }
    }

    @Override public long m_188505_() {
        long s0 = lo, s1 = hi;
        long result = Long.rotateLeft(s0 + s1, 17) + s0;
        s1 ^= s0;
        lo = Long.rotateLeft(s0, 49) ^ s1 ^ (s1 << 21);
        hi = Long.rotateLeft(s1, 28);
        return result;
    }

    @Override public RandomSource fork() { return new XoroshiroRandomSource(m_188505_(), m_188505_()); }
}
