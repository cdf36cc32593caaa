/*
 * Follows the mod's start in a fixed order. First come config reads before loading, then the
 * loader building the mod under the start game folder. Next are the move of the old common config
 * file, the island ring's minimum width and the lore mod check. Later tests rely on state that
 * earlier ones leave, such as the loaded config and the new config file, so the order annotations
 * must stay.
 */
package com.ralveza.ancientpeaks;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.ModInfo;
import org.junit.jupiter.api.*;

/** The start (issue 3): the mod constructed by the loader, its entries published, its config carried over. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {
    static final Path CONFIG = Path.of("start/config");

    @Test @Order(1)
    void configReadsFallBackBeforeLoad() {
        // Before loading, get throws. num still returns the given fallback, and islandRing falls
        // back to 9000 and 10000.
        assertThrows(IllegalStateException.class, RuinsConfig.TRADER_PRICE::get);
        assertEquals(40, RuinsConfig.num(RuinsConfig.TRADER_PRICE, 40));
        assertArrayEquals(new int[]{9000, 10000}, RuinsConfig.islandRing());
    }

    @Test @Order(2)
    void startConstructsTheModPublishesItsEntriesAndMovesTheOldConfig() throws Exception {
        Files.createDirectories(CONFIG);
        // Any new-name file left from an earlier run is removed, so loading has to move the old
        // file.
        Files.deleteIfExists(CONFIG.resolve(RuinsConfig.FILE));
        Files.writeString(CONFIG.resolve("ancientpeaks-common.toml"), "[island_map]\nwandering_trader_price = 17\n");
        // The game folder is set before loading so that the mod's config ends up under
        // start/config, where CONFIG points.
        FMLPaths.setGameDir(Path.of("start"));
        Main.loadMods(List.of());
        assertTrue(ModList.get().isLoaded("ancientpeaks"));
        // Loading moved the old file: it is gone, the new file has all three sections, and the 17
        // from the old file is the live price.
        assertFalse(Files.exists(CONFIG.resolve("ancientpeaks-common.toml")));
        String toml = Files.readString(CONFIG.resolve(RuinsConfig.FILE));
        for (String s : List.of("[gateways]", "[island_map]", "[island]")) assertTrue(toml.contains(s), s);
        assertEquals(17, RuinsConfig.TRADER_PRICE.get());
        // Each id is looked up under the ancientpeaks namespace in the registry paired with it; a
        // null lookup fails with that id as the message.
        Map<String, Object> published = Map.of(
                "highlands", BuiltInRegistries.registry(Registries.f_256746_), "island_flood", BuiltInRegistries.registry(Registries.f_256746_),
                "steep_any", BuiltInRegistries.registry(Registries.f_256793_), "gorge_decor", BuiltInRegistries.registry(Registries.FEATURE),
                "gorge_river", BuiltInRegistries.registry(Registries.FEATURE), "anchored", BuiltInRegistries.registry(Registries.f_256938_),
                "island_site", BuiltInRegistries.registry(Registries.f_256938_), "site_piece", BuiltInRegistries.registry(Registries.f_256786_),
                "outside_air", BuiltInRegistries.registry(Registries.f_256983_), "site_loot", BuiltInRegistries.registry(Registries.f_256983_));
        published.forEach((id, reg) -> assertNotNull(((net.minecraft.core.Registry<?>) reg).m_7745_(new ResourceLocation("ancientpeaks", id)), id));
        // assertSame requires the holder to return the very object registered as highlands.
        assertSame(BuiltInRegistries.registry(Registries.f_256746_).m_7745_(new ResourceLocation("ancientpeaks:highlands")), AncientPeaks.HIGHLANDS_DENSITY.get());
    }

    @Test @Order(3)
    void oldConfigStaysWhenTheNewExists() throws Exception {
        // When the new file already exists, moveConfig must leave both files unchanged.
        Files.writeString(CONFIG.resolve("ancientpeaks-common.toml"), "old");
        String now = Files.readString(CONFIG.resolve(RuinsConfig.FILE));
        AncientPeaks.moveConfig("ancientpeaks-common.toml", RuinsConfig.FILE);
        assertEquals("old", Files.readString(CONFIG.resolve("ancientpeaks-common.toml")));
        assertEquals(now, Files.readString(CONFIG.resolve(RuinsConfig.FILE)));
    }

    @Test @Order(4)
    void islandRingKeeps1000Blocks() {
        // With min 9500 and max 9800 the ring is only 300 wide, so islandRing raises the outer
        // edge to 9500 + 1000 = 10500. A max of 12000 is already 2500 out and stays.
        RuinsConfig.DISTANCE_MIN.set(9500);
        RuinsConfig.DISTANCE_MAX.set(9800);
        assertArrayEquals(new int[]{9500, 10500}, RuinsConfig.islandRing());
        RuinsConfig.DISTANCE_MAX.set(12000);
        assertArrayEquals(new int[]{9500, 12000}, RuinsConfig.islandRing());
    }

    @Test @Order(5)
    void loreLoadedOnlyForALoadedLoreModSayingTrue() {
        List<?> before = ModList.get().getContainers();
        assertFalse(AncientPeaks.loreLoaded());
        // Of these values only the string "TRUE" counts. "yes" and the boolean false both give
        // false, and so does a lore mod with no takesOverGateways property.
        for (Object v : List.of("TRUE", "yes", false)) {
            ModList.set(List.of(new FMLModContainer(new ModInfo("ancientpeaks_lore", "Lore", "1", Map.of("takesOverGateways", v), null, "test"), null)));
            assertEquals(v.equals("TRUE"), AncientPeaks.loreLoaded(), String.valueOf(v));
        }
        ModList.set(List.of(new FMLModContainer(new ModInfo("ancientpeaks_lore", "Lore", "1", Map.of(), null, "test"), null)));
        assertFalse(AncientPeaks.loreLoaded());
        // The real mod list is restored so that later code sees the loaded mods.
        ModList.set((List) before);
    }
}
