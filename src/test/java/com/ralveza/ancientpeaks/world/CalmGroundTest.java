package com.ralveza.ancientpeaks.world;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Calm ground (issue 13): where the island forbids the stream mod's streams. */
class CalmGroundTest {
    @Test
    void calmOnPlainsTarnsAndTarnEdgesPerCell() {
        IslandSampler s = new IslandSampler(42L, false);
        s.setContinents((x, z) -> x > 0 ? 0.3 : -0.6);
        Island is = s.island();
        int[] plains = is.anchor("plains_center"), peak = is.anchor("main_peak");
        double[] tarn = is.tarnsWorld().get(0);
        IslandSampler.Column c = new IslandSampler.Column();
        s.fill(c, plains[0] | 2, plains[1] | 2);
        assertEquals(IslandSampler.Zone.PLAINS, s.zone(c, (int) c.h));
        for (int i = 0; i < 16; i++) assertTrue(s.calmGround((plains[0] & ~3) + i / 4, (plains[1] & ~3) + i % 4), "plains cell " + i);
        assertTrue(s.calmGround((int) tarn[0], (int) tarn[1]));
        assertTrue(s.calmGround((int) (tarn[0] + tarn[3] + 6), (int) tarn[1]), "a tarn's edge");
        assertFalse(s.calmGround(peak[0], peak[1]));
        assertFalse(s.calmGround(is.meadow()[0], is.meadow()[1]));
        assertFalse(s.calmGround(0, 0), "open sea");
        // 16384 cells over 8192 cache slots, asked again in the other order: overwritten slots recompute the same answers
        boolean[] first = new boolean[1 << 14];
        int calm = 0;
        for (int i = 0; i < 2 << 14; i++) {
            int k = i < 1 << 14 ? i : (2 << 14) - 1 - i, x = (plains[0] & ~3) - 256 + (k >> 7) * 4, z = (plains[1] & ~3) - 256 + (k & 127) * 4;
            boolean b = s.calmGround(x + i % 4, z + 3 - i % 4);
            if (i < 1 << 14) { first[k] = b; calm += b ? 1 : 0; } else assertEquals(first[k], b, x + "," + z);
        }
        assertTrue(calm > 1000 && calm < 15000, "calm cells " + calm);
    }
}
