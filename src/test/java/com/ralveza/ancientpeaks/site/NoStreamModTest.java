/*
 * Starts a server with no mods loaded and checks that the island then makes its own streams. The
 * active sampler counts streams at the island centre, and a corridor lookup within 340 blocks of
 * it answers Streams.NONE.
 */
package com.ralveza.ancientpeaks.site;

import static org.junit.jupiter.api.Assertions.*;

import com.ralveza.ancientpeaks.world.*;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.server.Main;
import org.junit.jupiter.api.Test;

/** Started without the stream mod (issue 13). */
class NoStreamModTest {
    @Test
    void theIslandHasItsOwnStreamsAndNoCorridors() {
        Main.loadMods(List.of());
        Main.start(Path.of("no-streams-world"), 1L, List.of());
        assertTrue(Island.OWN_STREAMS);
        IslandSampler s = IslandSampler.ACTIVE;
        Island is = s.island();
        IslandSampler.Column col = new IslandSampler.Column();
        s.fill(col, is.cx, is.cz);
        assertTrue(s.streamCount(col) > 0);
        assertSame(Streams.NONE, Streams.near(is.cx, is.cz, 340));
    }
}
