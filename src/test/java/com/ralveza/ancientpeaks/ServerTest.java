/*
 * Starts one server from server-world with seed 42 and checks what the mod sets up there. It
 * covers the zone biome table built from the biome registry, the island command under both command
 * roots, and the landing command's refusal and permission checks. Commands go through run(), which
 * packs the result code and the captured output into one string, so the assertions compare plain
 * text. The last test posts a start event with a reduced biome registry, then posts one for the
 * real server to refill the table.
 */
package com.ralveza.ancientpeaks;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import com.ralveza.ancientpeaks.world.IslandSampler;
import org.junit.jupiter.api.Test;

/** The server (issue 4): data packs, the overworld, the server events and the console commands. */
class ServerTest {
    static final MinecraftServer SERVER;
    static {
        Main.loadMods(List.of());
        SERVER = Main.start(Path.of("server-world"), 42L, List.of());
    }

    /**
     * Each message is collected as plain text at the given permission level. The returned string
     * is the result code, a space, and the messages joined with "|". A refused command therefore
     * starts with "0 ".
     */
    static String run(int permission, String line) {
        List<String> out = new ArrayList<>();
        int r = SERVER.getCommands().performPrefixedCommand(Main.consoleSource(SERVER, c -> out.add(Main.plain(c))).withPermission(permission), line);
        return r + " " + String.join("|", out);
    }

    @Test
    void zoneBiomesAreTheModsBiomes() {
        Registry<Biome> biomes = SERVER.m_206579_().m_175515_(Registries.f_256952_);
        // The table has nine slots. Slot 0 stays null, slots 1 to 8 must be filled, and slot 8 is
        // highland_tarn.
        assertEquals(9, AncientPeaks.zoneBiomes.length);
        assertNull(AncientPeaks.zoneBiomes[0]);
        assertEquals(biomes.m_7745_(new ResourceLocation("ancientpeaks:highland_tarn")), AncientPeaks.zoneBiomes[8].m_203334_());
        for (int i = 1; i < 9; i++) assertNotNull(AncientPeaks.zoneBiomes[i]);
    }

    @Test
    void islandNamesTheNearestIslandsLandmarksAlsoThroughTheAlias() {
        var is = IslandSampler.ACTIVE.island();
        String out = run(4, "ruinsoflogres island");
        // The distance is the straight line from 0,0 to the island centre, cut to an int. The
        // teleport suggestion uses height 250.
        assertTrue(out.startsWith("1 Nearest Ancient Highlands island: " + is.cx + ", " + is.cz + " ("
                + (int) Math.hypot(is.cx, is.cz) + " blocks) [teleport](suggest_command: /tp @s " + is.cx + " 250 " + is.cz + ")"), out);
        int[] cove = is.landingCove();
        assertTrue(out.contains("Landing beach: " + cove[0] + ", " + cove[1]) && out.contains("main_peak"), out);
        // The ancientpeaks root, here with a leading slash, must give exactly the same text as
        // ruinsoflogres.
        assertEquals(out, run(4, "/ancientpeaks island"));
    }

    @Test
    void landingRefusesWithoutTheGatewayMod() {
        assertEquals("0 Highland Gateways are off (Immersive Gateways isn't installed, or they're disabled in the config)",
                run(4, "ruinsoflogres landing"));
    }

    @Test
    void aSourceBelowPermission2IsRefused() {
        // Level 1 is refused under both roots: nothing names the island, and the result code is 0.
        assertFalse(run(1, "ruinsoflogres island").contains("Nearest"));
        assertTrue(run(1, "ancientpeaks island").startsWith("0 "));
    }

    @Test
    void aMissingZoneBiomeIsLoggedAndLeftNull() {
        // Every biome except highland_tarn is copied into a fresh registry, so the start event
        // sees one zone biome missing.
        MappedRegistry<Biome> some = new MappedRegistry<>(Registries.f_256952_);
        SERVER.m_206579_().m_175515_(Registries.f_256952_).entrySet().stream()
                .filter(e -> !e.getKey().m_135782_().m_135815_().equals("highland_tarn")).forEach(e -> some.register(e.getKey(), e.getValue()));
        // Standard error is swapped for a buffer to capture the log line. It is put back in
        // finally even if the post throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(new MinecraftServer(
                    RegistryAccess.fromMap(Map.of(Registries.f_256952_, some)), new StructureTemplateManager(List.of()), null)));
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("Missing island biome highland_tarn"), log.toString());
        // Only the missing slot is null; the other zone biomes are still found.
        assertNull(AncientPeaks.zoneBiomes[8]);
        assertNotNull(AncientPeaks.zoneBiomes[7]);
        // Posting the event again for the real server refills the table for the other tests.
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(SERVER));
    }
}
