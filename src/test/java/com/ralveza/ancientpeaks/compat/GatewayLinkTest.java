/*
 * Runs a server with the immersive_gateways mod on a freshly cleared gateways-world with seed 12.
 * It checks how the mod ties that mod's portals to the island that IslandSampler.ACTIVE picks. A
 * portal inside a generated highland_gateway ruin is linked to a gateway built on the island, and
 * each such link raises a per-island count saved with the level. Portals elsewhere get the gateway
 * mod's own partner. The count also chooses which of eight landing pads the next island gateway
 * uses, so tests read it first and check changes against that value, not fixed numbers.
 */
package com.ralveza.ancientpeaks.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.ralveza.ancientpeaks.world.*;
import java.nio.file.*;
import java.util.*;
import net.conczin.immersive_gateways.Blocks;
import net.conczin.immersive_gateways.data.PortalDataManager;
import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.*;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.*;
import net.minecraft.world.level.chunk.*;
import net.minecraft.world.level.levelgen.structure.*;
import net.minecraft.world.level.levelgen.structure.templatesystem.*;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;
import net.minecraftforge.fml.loading.ModInfo;
import org.junit.jupiter.api.Test;

/** Issue 12 through the server's own start with the gateway mod: linking, the landing command, warm-up, lore takeover. */
class GatewayLinkTest {
    static final List<Path> MODS = List.of(Main.modDir("immersive_gateways"));
    static final MinecraftServer SERVER;
    static {
        // The world folder is deleted deepest paths first so that counts saved by an earlier run
        // don't carry over. Any failure, such as a missing folder, is ignored.
        try (var w = Files.walk(Path.of("gateways-world")).sorted(Comparator.reverseOrder())) { w.forEach(p -> p.toFile().delete()); } catch (Exception e) { }
        Main.loadMods(MODS);
        SERVER = Main.start(Path.of("gateways-world"), 12L, MODS);
    }
    static final ServerLevel LEVEL = SERVER.m_129783_();
    static final IslandSampler S = IslandSampler.ACTIVE;
    static final Island IS = S.island();
    /**
     * The saved count map is keyed by the island centre written as "cx,cz".
     */
    static final String KEY = IS.cx + "," + IS.cz;
    /**
     * The structure and its set come from this level's registries, so they are the versions this
     * server loaded.
     */
    static final Structure ST = LEVEL.m_9598_().m_175515_(Registries.f_256944_).m_7745_(GatewayLink.HIGHLAND_GATEWAY.m_135782_());
    static final StructureSet SET = LEVEL.m_9598_().m_175515_(Registries.STRUCTURE_SET).m_7745_(new ResourceLocation("ancientpeaks:highland_gateway"));
    /**
     * Filled by the first inRuin call and shared by every later call and test.
     */
    static BoundingBox ruin;

    /**
     * A missing key counts as 0, so a fresh world starts at pad 0.
     */
    static int count() { return GatewayLink.used(LEVEL).count.getOrDefault(KEY, 0); }

    /** The highland_gateway start that generation would make in chunk c, if any. */
    static StructureStart startAt(ChunkPos c) {
        // A chunk object made apart from the level gets its structure starts computed as
        // generation would, without loading the real chunk.
        LevelChunk probe = new LevelChunk(LEVEL, c);
        ChunkGeneratorStructureState.createStructures(LEVEL, probe);
        return probe.getStartForStructure(ST);
    }

    /** A portal spot i blocks east of the centre of a generated highland_gateway ruin: the first that the set's
     *  spread gives, going out from spawn, in the mainland's plains. */
    static BlockPos inRuin(int i) {
        // The search runs once. It takes the set's candidate chunk for each 24-chunk cell in an 81
        // by 81 grid and sorts the candidates by distance from chunk 0,0. It then keeps the first
        // piece's box from the first candidate where the probe makes a start.
        if (ruin == null) {
            List<ChunkPos> cells = new ArrayList<>();
            for (int x = -40; x <= 40; x++) for (int z = -40; z <= 40; z++)
                cells.add(SET.placement().getPotentialStructureChunk(LEVEL.m_7328_(), x * 24, z * 24));
            cells.sort(Comparator.comparingDouble(c -> Math.hypot(c.f_45578_, c.f_45579_)));
            for (ChunkPos c : cells) {
                if (startAt(c) == null) continue;
                ruin = LEVEL.getChunkNow(c.f_45578_, c.f_45579_).getStartForStructure(ST).getPieces().get(0).m_73547_();
                break;
            }
            assertNotNull(ruin, "no highland_gateway ruin on the mainland");
        }
        // Each test passes its own i, so their portal spots sit apart within the one ruin.
        BlockPos p = new BlockPos((ruin.m_162395_() + ruin.m_162399_()) / 2 + i, ruin.m_162396_(), (ruin.m_162398_() + ruin.m_162401_()) / 2);
        // The spot's chunk is fetched before the position is returned; the returned chunk is not
        // used.
        LEVEL.getChunkNow(p.m_123341_() >> 4, p.m_123343_() >> 4);
        return p;
    }

    /**
     * Only x and z count, so distances compare directly with the island's boundR.
     */
    static double dist(BlockPos a, BlockPos b) { return Math.hypot(a.m_123341_() - b.m_123341_(), a.m_123343_() - b.m_123343_()); }

    static String landing() {
        List<String> out = new ArrayList<>();
        // The landing command runs as the plain console source, and its lines are joined with
        // newlines.
        SERVER.getCommands().performPrefixedCommand(Main.consoleSource(SERVER, c -> out.add(Main.plain(c))), "ruinsoflogres landing");
        return String.join("\n", out);
    }

    @Test
    void portalInARuinLinksToTheIslandOthersGetTheGatewayModsAnswer() {
        int n = count();
        // The ruin portal must stand in plains and outside the island's radius. It must link to a
        // gateway block inside that radius, raise the count by one, and be found again through the
        // saved state.
        BlockPos p = inRuin(0);
        assertEquals(new ResourceLocation("minecraft:plains"), LEVEL.getUncachedNoiseBiome(p.m_123341_() >> 2, p.m_123342_() >> 2, p.m_123343_() >> 2).m_203543_().orElseThrow().m_135782_());
        assertTrue(dist(p, new BlockPos(IS.cx, 0, IS.cz)) > IS.boundR, p.toString());
        PortalDataManager.PortalPair pair = PortalDataManager.search(LEVEL, p, true);
        assertEquals(n + 1, count());
        assertSame(Blocks.GATEWAY, LEVEL.m_8055_(pair.other(p)).m_60734_());
        assertTrue(dist(pair.other(p), new BlockPos(IS.cx, 0, IS.cz)) < IS.boundR, pair.toString());
        assertEquals(pair, PortalDataManager.getState(LEVEL).search(p));
        // A portal at 0,64,0 is in no ruin, so its partner lies 990 to 3010 blocks away and the
        // count does not change.
        BlockPos out = new BlockPos(0, 64, 0);
        double d = dist(out, PortalDataManager.search(LEVEL, out, true).other(out));
        assertTrue(d >= 990 && d <= 3010 && count() == n + 1, "" + d);
    }

    @Test
    void noRuinOnTheIsland() {
        // A 9 by 9 grid, 384 blocks apart, is laid around the island centre. Any candidate chunk
        // that falls on an island must get no start.
        for (int x = -1600; x <= 1600; x += 384) for (int z = -1600; z <= 1600; z += 384) {
            ChunkPos c = SET.placement().getPotentialStructureChunk(LEVEL.m_7328_(), (IS.cx + x) >> 4, (IS.cz + z) >> 4);
            if (S.islandAt(c.m_45604_(), c.m_45605_()) == null) continue;
            assertNull(startAt(c), c.toString());
        }
    }

    @Test
    void landingBuildsAtTheNextPadAndARestartKeepsTheCount() throws Exception {
        int n = count();
        // The expected pad is the count modulo 8 among the island's eight landings; for example, a
        // count of 9 picks pad 1.
        int[] slot = S.findLandings(IS, 8).get(n % 8);
        assertEquals("Building the island gateway in the background...", landing());
        BlockPos core = null;
        // The build runs in the background. The loop runs server tasks every 100 ms for up to two
        // minutes. Once the count has risen, it scans a 17 by 17 column around the pad for a
        // gateway block.
        for (long end = System.currentTimeMillis() + 120_000; core == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
            SERVER.runAllTasks();
            if (count() == n + 1)
                for (BlockPos p : BlockPos.m_121940_(new BlockPos(slot[0] - 8, LEVEL.m_141937_(), slot[2] - 8), new BlockPos(slot[0] + 8, LEVEL.m_151558_() - 1, slot[2] + 8)))
                    if (LEVEL.m_8055_(p).m_60734_() == Blocks.GATEWAY) { core = p.m_7949_(); break; }
        }
        assertNotNull(core, "no gateway at pad " + n);
        SERVER.saveAll();
        // A second level object over the same saved data must read the raised count, which shows
        // the count survives saving.
        ServerLevel again = new ServerLevel(SERVER, Level.f_46428_, LEVEL.m_7726_().m_8481_(), LEVEL.m_7726_().m_214994_(), LEVEL.m_7328_());
        assertEquals(n + 1, GatewayLink.used(again).count.get(KEY));
    }

    @Test
    void warmUpTicketsTheLandingChunks() {
        // Every landing chunk must hold a ticket at level 31 or lower.
        for (int[] s : S.findLandings(IS, 8))
            assertTrue(LEVEL.m_7726_().ticketLevel(new ChunkPos(s[0] >> 4, s[2] >> 4).m_45588_()) <= 31);
    }

    @Test
    void loreModTakesTheGatewaysOver() {
        List<?> before = ModList.get().getContainers();
        List<Object> with = new ArrayList<>(before);
        // With a lore container whose takesOverGateways is "true", the landing command hands off.
        // A ruin portal then gets the gateway mod's distant partner, and the count does not rise.
        with.add(new FMLModContainer(new ModInfo("ancientpeaks_lore", "Lore", "1", Map.of("takesOverGateways", "true"), null, "test"), null));
        ModList.set((List) with);
        try {
            assertEquals("Gateways are handled by the Chronicles of Logres", landing());
            int n = count();
            BlockPos p = inRuin(1);
            double d = dist(p, PortalDataManager.search(LEVEL, p, true).other(p));
            assertTrue(d >= 990 && d <= 3010 && count() == n, "" + d);
        } finally {
            // The real list is restored in finally, so the takeover cannot leak into other tests.
            ModList.set((List) before);
        }
    }

    @Test
    void padsCycleByTheSavedCount() {
        int n = count();
        BlockPos a = GatewayLink.buildIslandGateway(LEVEL, S, IS);
        // Raising the count by 8 brings the build back to the same pad, since pads repeat every
        // eight. Each build adds one, giving n + 9.
        GatewayLink.used(LEVEL).count.put(KEY, n + 8);
        BlockPos b = GatewayLink.buildIslandGateway(LEVEL, S, IS);
        assertEquals(List.of(a.m_123341_(), a.m_123343_()), List.of(b.m_123341_(), b.m_123343_()));
        assertEquals(n + 9, count());
    }

    @Test
    void templateWithoutAGatewayLinksNothing() {
        // Both plains templates are swapped for empty 7 by 10 by 7 ones. With those templates,
        // link returns null and no pair is saved. The real templates go back in finally.
        StructureTemplateManager m = LEVEL.m_215082_();
        Map<ResourceLocation, StructureTemplate> real = new HashMap<>();
        for (String id : List.of("immersive_gateways:plains/1", "immersive_gateways:plains/2")) {
            real.put(new ResourceLocation(id), m.m_230407_(new ResourceLocation(id)).orElseThrow());
            m.put(new ResourceLocation(id), new StructureTemplate(new Vec3i(7, 10, 7), List.of(), List.of()));
        }
        try {
            BlockPos p = inRuin(2);
            assertNull(GatewayLink.link(LEVEL, p));
            assertNull(PortalDataManager.getState(LEVEL).search(p));
        } finally {
            real.forEach(m::put);
        }
    }
}
