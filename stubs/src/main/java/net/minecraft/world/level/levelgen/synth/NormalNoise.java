/* Stand-in for Minecraft's NormalNoise (host, not rebuilt here): its own plain octave gradient noise (Perlin-style, one seeded permutation and offset per octave), parameterised like the host by a first octave and per-octave amplitudes. */
package net.minecraft.world.level.levelgen.synth;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.util.RandomSource;

public final class NormalNoise {
    /** {@code {"firstOctave": -7, "amplitudes": [1.0, 1.0]}}: octave i runs at frequency 2^(firstOctave + i). */
    public record NoiseParameters(int firstOctave, List<Double> amplitudes) {
        public static final Codec<NoiseParameters> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("firstOctave").forGetter(NoiseParameters::firstOctave),
                net.minecraft.world.level.levelgen.DensityFunctions.NUMBER.listOf().fieldOf("amplitudes")
                        .forGetter(NoiseParameters::amplitudes))
                .apply(i, NoiseParameters::new));
        public static final Codec<NoiseParameters> CODEC = DIRECT_CODEC;

        public NoiseParameters { amplitudes = List.copyOf(amplitudes); }

        public NoiseParameters(int firstOctave, double... amplitudes) { this(firstOctave, java.util.Arrays.stream(amplitudes).boxed().toList()); }
    }

    private final Octave[] octaves;     // null where the amplitude is 0
    private final double[] weights;     // amplitude * octave weight / normaliser
    private final double[] frequencies;

    private NormalNoise(RandomSource random, NoiseParameters parameters) {
        int n = parameters.amplitudes().size();
        octaves = new Octave[n];
        weights = new double[n];
        frequencies = new double[n];
        double norm = 0;
        for (int i = 0; i < n; i++) {
            double a = parameters.amplitudes().get(i);
            Octave o = new Octave(random); // every octave draws, so octave i's pattern does not depend on the others' amplitudes
            if (a == 0) continue;
            octaves[i] = o;
            // lower octaves weigh more: weight halves with each octave up
            double w = a * Math.pow(2.0, n - 1 - i) / (Math.pow(2.0, n) - 1);
            weights[i] = w;
            norm += Math.abs(w);
            frequencies[i] = Math.pow(2.0, parameters.firstOctave() + i);
        }
        // Weights are scaled here so their absolute values sum to 1, which keeps getValue within
        // [-1, 1]; the host's NormalNoise does not normalise this way, since it sums two octave
        // sets and scales them by a factor set by the octave count, so values differ from the
        // host's for the same parameters.
        if (norm > 0) for (int i = 0; i < n; i++) weights[i] /= norm;
    }

    public static NormalNoise create(RandomSource random, NoiseParameters parameters) { return new NormalNoise(random, parameters); }

    /** Noise value in [-1, 1]. */
    public double getValue(double x, double y, double z) {
        double v = 0;
        for (int i = 0; i < octaves.length; i++) {
            Octave o = octaves[i];
            if (o == null) continue;
            double f = frequencies[i];
            v += weights[i] * o.noise(x * f, y * f, z * f);
        }
        return v;
    }

    /**
     * Fixed at 1 in this stub; the host works its maximum out from the amplitudes and the octave
     * count.
     */
    public double maxValue() { return 1.0; }

    /** One octave of improved gradient noise with its own permutation and origin offset. */
    static final class Octave {
        private final int[] p = new int[512];
        private final double xo, yo, zo;

        Octave(RandomSource r) {
            xo = nextDouble(r) * 256; yo = nextDouble(r) * 256; zo = nextDouble(r) * 256;
            int[] perm = new int[256];
            for (int i = 0; i < 256; i++) perm[i] = i;
            for (int i = 255; i > 0; i--) {
                int j = r.m_188503_(i + 1);
                int t = perm[i]; perm[i] = perm[j]; perm[j] = t;
            }
            for (int i = 0; i < 512; i++) p[i] = perm[i & 255];
        }

        private static double nextDouble(RandomSource r) { return (r.m_188505_() >>> 11) * 0x1.0p-53; }

        double noise(double x, double y, double z) {
            x += xo; y += yo; z += zo;
            double fx = Math.floor(x), fy = Math.floor(y), fz = Math.floor(z);
            int X = (int) fx & 255, Y = (int) fy & 255, Z = (int) fz & 255;
            x -= fx; y -= fy; z -= fz;
            double u = fade(x), v = fade(y), w = fade(z);
            int A = p[X] + Y, AA = p[A] + Z, AB = p[A + 1] + Z, B = p[X + 1] + Y, BA = p[B] + Z, BB = p[B + 1] + Z;
            return lerp(w,
                    lerp(v, lerp(u, grad(p[AA], x, y, z), grad(p[BA], x - 1, y, z)),
                            lerp(u, grad(p[AB], x, y - 1, z), grad(p[BB], x - 1, y - 1, z))),
                    lerp(v, lerp(u, grad(p[AA + 1], x, y, z - 1), grad(p[BA + 1], x - 1, y, z - 1)),
                            lerp(u, grad(p[AB + 1], x, y - 1, z - 1), grad(p[BB + 1], x - 1, y - 1, z - 1))));
        }

        private static double fade(double t) { return t * t * t * (t * (t * 6 - 15) + 10); }
        private static double lerp(double t, double a, double b) { return a + t * (b - a); }
        private static double grad(int hash, double x, double y, double z) {
            int h = hash & 15;
            double u = h < 8 ? x : y, v = h < 4 ? y : h == 12 || h == 14 ? x : z;
            return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
        }
    }
}
