/*
 * Runs the dev probe once for all tests. The properties turn it on, set its wait to 3 and limit it
 * to three named spots, and the console loop then runs until the probe stops the server itself.
 * probeRun keeps the console text and parses probe/report.txt into REPORT, which maps each spot
 * name to world x and z in file order. The tests compare those entries with the island's rivers
 * and tarns.
 */
package com.ralveza.ancientpeaks.world;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The dev probe (issue 14): a server started with -Dancientpeaks.probe=true reports its spots and stops by itself. */
class DevProbeTest {
    /**
     * A LinkedHashMap keeps the report's line order, which onlyTheListedSpotsAreProbed compares as
     * a list.
     */
    static final Map<String, int[]> REPORT = new LinkedHashMap<>();
    static String console;

    @BeforeAll
    static void probeRun() throws Exception {
        System.setProperty("ancientpeaks.probe", "true");
        System.setProperty("ancientpeaks.probeWait", "3");
        System.setProperty("ancientpeaks.probeOnly", "tarn0,s0_0,s0_8");
        // Deleting the report first means every line read below was written by this run.
        Files.deleteIfExists(Path.of("probe/report.txt"));
        Main.loadMods(List.of());
        MinecraftServer server = Main.start(Path.of("probe-world"), 42L, List.of());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // input that stays open: only the probe stops the server
        Main.console(server, new BufferedReader(new PipedReader(new PipedWriter())), new PrintStream(out, true));
        console = out.toString();
        for (String line : Files.readAllLines(Path.of("probe/report.txt"))) {
            // A line is a name followed by two integers separated by whitespace. A line with fewer
            // fields throws here and fails every test.
            String[] w = line.trim().split("\\s+");
            REPORT.put(w[0], new int[]{Integer.parseInt(w[1]), Integer.parseInt(w[2])});
        }
    }

    @Test
    void theProbeReportsEachSpotWithAnImageAndStopsTheServer() throws Exception {
        assertTrue(console.contains("Stopping the server"), console);
        assertFalse(REPORT.isEmpty());
        for (String spot : REPORT.keySet()) assertNotNull(ImageIO.read(Path.of("probe", spot + ".png").toFile()), spot);
    }

    @Test
    void streamSpotsLieOnTheStreamAndATarnHidesANearbyOne() {
        Island is = IslandSampler.ACTIVE.island();
        Island.Path p = is.rivers.get(0);
        int n = p.u.length;
        // s0_8 is the last point of river 0's path, index n - 1, converted to world coordinates.
        assertArrayEquals(is.toWorld(p.u[n - 1], p.v[n - 1]), REPORT.get("s0_8"));
        double[] t = is.tarnWorld(0);
        assertArrayEquals(new int[]{(int) t[0], (int) t[1]}, REPORT.get("tarn0"));
        int[] first = is.toWorld(p.u[0], p.v[0]);
        // The river's first point lies less than 34 blocks from tarn 0 on both axes. That explains
        // why s0_0, though listed, has no entry.
        assertTrue(Math.abs(first[0] - (int) t[0]) < 34 && Math.abs(first[1] - (int) t[1]) < 34);
        assertFalse(REPORT.containsKey("s0_0"));
    }

    @Test
    void onlyTheListedSpotsAreProbed() {
        // Only two of the three listed spots appear, in listed order, while the island has more
        // than one tarn, so the other tarns were left out.
        assertEquals(List.of("tarn0", "s0_8"), List.copyOf(REPORT.keySet()));
        assertTrue(IslandSampler.ACTIVE.island().tarns.size() > 1);
    }
}
