package com.ralveza.ancientpeaks.world;

import java.util.Random;

/**
 * Smooth 2-D gradient noise, one lattice cell per input unit, about -1..1 and centred on 0. The
 * permutation is drawn from the seed once and only read afterwards, so one instance can be shared
 * across threads.
 */
final class Perlin {
    private final int[] perm = new int[512];

    Perlin(long seed) {
        Random r = new Random(seed);
        int[] p = new int[256];
        for (int i = 0; i < 256; i++) p[i] = i;
        for (int i = 255; i > 0; i--) {
            int j = r.nextInt(i + 1);
            int t = p[i];
            p[i] = p[j];
            p[j] = t;
        }
        for (int i = 0; i < 512; i++) perm[i] = p[i & 255];
    }

    double get(double x, double z) {
        double fx = Math.floor(x), fz = Math.floor(z);
        // the lattice wraps every 256 cells; floorMod keeps negative and large inputs in range
        int ix = (int) Math.floorMod((long) fx, 256L), iz = (int) Math.floorMod((long) fz, 256L);
        double dx = x - fx, dz = z - fz;
        double u = fade(dx), w = fade(dz);
        int a = perm[ix] + iz, b = perm[ix + 1] + iz;
        double x0 = lerp(u, grad(perm[a], dx, dz), grad(perm[b], dx - 1, dz));
        double x1 = lerp(u, grad(perm[a + 1], dx, dz - 1), grad(perm[b + 1], dx - 1, dz - 1));
        return lerp(w, x0, x1);
    }

    private static double fade(double t) {
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    private static double grad(int h, double x, double z) {
        switch (h & 7) {
            case 0: return x + z;
            case 1: return x - z;
            case 2: return -x + z;
            case 3: return -x - z;
            case 4: return x;
            case 5: return -x;
            case 6: return z;
            default: return -z;
        }
    }
}
