/*
 * Starts one server with the stream mod loaded and shares it, its sampler and its island with
 * every test through static fields. The static block records stderr while mods load, so that the
 * first test can read which streams the island announced it uses. The other tests check that
 * village lots stay dry against corridors, that the mod's veto probe keeps corridors off calm
 * ground, and that Streams.near answers NONE on a NaN radius or a stopped engine. One test swaps
 * the mod list and another stops the engine; each puts it back at its end because the server is
 * shared.
 */
package com.ralveza.ancientpeaks.site;

import static org.junit.jupiter.api.Assertions.*;

import com.ralveza.ancientpeaks.world.*;
import dev.streamsreflowing.core.RiverEngine;
import dev.streamsreflowing.worldgen.StreamsWorldgen;
import java.io.*;
import java.nio.file.Path;
import java.util.*;
import net.minecraft.server.*;
import net.minecraftforge.fml.*;
import org.junit.jupiter.api.Test;

/** Started with the stream mod (issue 13). */
class StreamModTest {
    static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    static final MinecraftServer SERVER;
    static final IslandSampler S;
    static final Island IS;
    static {
        PrintStream err = System.err;
        // stderr is redirected only around loadMods and restored in finally, so a failing load
        // still gives stderr back. The autoflushing stream puts each message into LOG at once.
        System.setErr(new PrintStream(LOG, true));
        List<Path> mods = List.of(Main.modDir("streamsreflowing"));
        try { Main.loadMods(mods); } finally { System.setErr(err); }
        SERVER = Main.start(Path.of("streams-world"), 1L, mods);
        IS = (S = IslandSampler.ACTIVE).island();
    }

    @Test
    void theStreamsAreTheStreamModsAndTheIslandBuildsNone() {
        assertTrue(LOG.toString().contains("Island streams: Streams Reflowing's"));
        assertFalse(Island.OWN_STREAMS);
        IslandSampler.Column col = new IslandSampler.Column();
        S.fill(col, IS.cx, IS.cz);
        // With the mod present the island builds no streams of its own, so the count at its centre
        // is zero, the reverse of the no-mod case.
        assertEquals(0, S.streamCount(col));
    }

    @Test
    void corridorsNearTheCastleSteerTheVillage() throws Exception {
        var mgr = SERVER.m_236738_();
        int[] c = IslandSites.castleSpot(S, IS, mgr);
        List<IslandSites.Lot> with = IslandSites.villageLayout(1L, S, IS, mgr);
        Streams.Corridors st = Streams.near(c[0], c[1], 340);
        IslandSampler.Column col = new IslandSampler.Column();
        // Every lot must be dry against the corridors found within 340 blocks of the castle spot.
        for (IslandSites.Lot l : with) assertFalse(IslandSites.wetAt(S, col, st, l.x(), l.z()));
        List<ModContainer> all = ModList.get().getContainers();
        // Dropping the mod from ModList and clearing the static LAYOUT map makes the second
        // villageLayout call work without corridors and without what the first call stored. A
        // different result shows that corridors changed the first layout.
        ModList.set(all.stream().filter(m -> !m.getModId().equals("streamsreflowing")).toList());
        var layouts = IslandSites.class.getDeclaredField("LAYOUT");
        layouts.setAccessible(true);
        ((Map<?, ?>) layouts.get(null)).clear();
        assertNotEquals(with, IslandSites.villageLayout(1L, S, IS, mgr));
        ModList.set(all);
    }

    @Test
    void calmGroundVetoesCorridorColumnsThroughTheMixin() {
        RiverEngine e = StreamsWorldgen.active();
        int[] p = IS.anchor("plains_center"), peak = IS.anchor("main_peak");
        double[] t = IS.tarnsWorld().get(0);
        // A point 6 blocks past the first tarn's x plus t[3] is calm ground, as IslandSamplerTest
        // also checks, so the probe answers NO_STREAM. At the main peak, which is not calm, it
        // returns the coordinates packed as x in the high 32 bits and z in the low 32.
        assertEquals(RiverEngine.NO_STREAM, e.vetoProbeAt((int) (t[0] + t[3] + 6), (int) t[1]));
        assertEquals((long) peak[0] << 32 | peak[1] & 0xFFFFFFFFL, e.vetoProbeAt(peak[0], peak[1]));
        IslandSampler.Column col = new IslandSampler.Column();
        int plains = 0;
        // Scans a 601 by 601 square around the plains centre. Any column within HALF_WIDTH of a
        // planned stream that is also calm must lie outside every corridor, and at least one such
        // column must be in the plains zone.
        for (int x = p[0] - 300; x <= p[0] + 300; x++) for (int z = p[1] - 300; z <= p[1] + 300; z++)
            if (e.plan(x, z).distance() <= RiverEngine.HALF_WIDTH && S.calmGround(x, z)) {
                assertFalse(e.inCorridor(x, z));
                S.fill(col, x, z);
                if (S.zone(col, (int) col.h) == IslandSampler.Zone.PLAINS) plains++;
            }
        assertTrue(plains > 0);
    }

    @Test
    void nearAnswersNoneWhenTheEngineIsMissingOrFails() {
        int[] p = IS.anchor("plains_center");
        // A NaN radius gives NONE even while the engine runs.
        assertSame(Streams.NONE, Streams.near(p[0], p[1], Double.NaN));
        StreamsWorldgen.stop();
        assertSame(Streams.NONE, Streams.near(p[0], p[1], 64));
        // Restarting the engine through serverStarting brings near back to a real answer for the
        // other tests on SERVER.
        StreamsWorldgen.serverStarting(SERVER);
        assertNotSame(Streams.NONE, Streams.near(p[0], p[1], 64));
    }
}
