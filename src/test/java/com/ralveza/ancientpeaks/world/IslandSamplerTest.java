package com.ralveza.ancientpeaks.world;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class IslandSamplerTest {
    /** Land to the east of x = 0, deep ocean to the west: the island must go west, on the ring. */
    @Test
    void islandSitsOnTheRingOverDeepOcean() {
        IslandSampler s = new IslandSampler(42L, false);
        assertNull(s.island(), "no island before the generator hands over its continents");
        s.setContinents((x, z) -> x > 0 ? 0.3 : -0.6);
        Island is = s.island();
        assertNotNull(is);
        double r = Math.hypot(is.cx, is.cz);
        assertTrue(r >= IslandSampler.RING_MIN + 300 && r < IslandSampler.RING_MAX - 300, "radius " + r);
        assertTrue(is.cx + is.boundR - 34 < 1, "footprint over land at " + is.cx);
        assertSame(is, s.islandAt(is.cx, is.cz));
        assertNull(s.islandAt(0, 0));
    }
}
