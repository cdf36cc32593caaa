/*
 * Tests IslandSampler without a server by handing it a made-up continents function that gives land
 * where x > 0 and deep ocean elsewhere. One test checks where the island is placed. The other
 * checks calmGround at known spots and that its cached answers per 4 by 4 cell stay the same after
 * cache slots are overwritten.
 */
package com.ralveza.ancientpeaks.world;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class IslandSamplerTest {
    /** Land to the east of x = 0, deep ocean to the west: the island must go west, on the ring. */
    @Test
    void islandSitsOnTheRingOverDeepOcean() {
        IslandSampler s = new IslandSampler(42L, false);
        assertNull(s.island(), "no island before the generator hands over its continents");
        // The island only exists once continents are set.
        s.setContinents((x, z) -> x > 0 ? 0.3 : -0.6);
        Island is = s.island();
        assertNotNull(is);
        double r = Math.hypot(is.cx, is.cz);
        assertTrue(r >= IslandSampler.RING_MIN + 300 && r < IslandSampler.RING_MAX - 300, "radius " + r);
        // cx + boundR must stay below 35, so the footprint reaches at most 34 blocks past x = 0
        // into the land.
        assertTrue(is.cx + is.boundR - 34 < 1, "footprint over land at " + is.cx);
        assertSame(is, s.islandAt(is.cx, is.cz));
        assertNull(s.islandAt(0, 0));
    }

    @Test
    void calmOnPlainsTarnsAndTarnEdgesPerCell() {
        IslandSampler s = new IslandSampler(42L, false);
        s.setContinents((x, z) -> x > 0 ? 0.3 : -0.6);
        Island is = s.island();
        int[] p = is.anchor("plains_center"), peak = is.anchor("main_peak");
        double[] tarn = is.tarnsWorld().get(0);
        // Clearing the two low bits gives the cell holding the plains centre, and all 16 points of
        // that 4 by 4 cell must be calm.
        for (int i = 0; i < 16; i++) assertTrue(s.calmGround((p[0] & ~3) + i / 4, (p[1] & ~3) + i % 4));
        assertTrue(s.calmGround((int) tarn[0], (int) tarn[1]));
        assertTrue(s.calmGround((int) (tarn[0] + tarn[3] + 6), (int) tarn[1]));
        assertFalse(s.calmGround(peak[0], peak[1]));
        assertFalse(s.calmGround(0, 0));
        // 16384 cells on 8192 cache slots, asked again backwards: overwritten slots give the same answers
        boolean[] first = new boolean[1 << 14];
        int calm = 0;
        for (int i = 0; i < 2 << 14; i++) {
            int k = i < 1 << 14 ? i : (2 << 14) - 1 - i, x = (p[0] & ~3) - 256 + (k >> 7) * 4, z = (p[1] & ~3) - 256 + (k & 127) * 4;
            // The first pass with k rising samples offset (k % 4, 3 - k % 4) in each cell, and the
            // second pass with k falling has i % 4 equal to 3 - k % 4, so it samples the swapped
            // offset. A different point in the same cell must give the same answer, as calm is
            // decided per cell.
            boolean b = s.calmGround(x + i % 4, z + 3 - i % 4);
            if (i < 1 << 14) calm += (first[k] = b) ? 1 : 0; else assertEquals(first[k], b);
        }
        // Between 1000 and 15000 calm cells out of 16384 shows a mixed area, not one that is all
        // calm or all rough.
        assertTrue(calm > 1000 && calm < 15000, "calm " + calm);
    }
}
