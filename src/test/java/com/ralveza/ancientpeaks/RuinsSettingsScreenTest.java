/*
 * Drives the client with scripted input to check the mod's settings screen. The screen is reached
 * from the mods list, shows each config value, edits values through toggles and sliders, and
 * writes them to the config file when closed. The second test needs the client that the first test
 * starts, so the order annotations must stay. A stored config with price 17 is written before any
 * test, so the first labels show that value and not the default.
 */
package com.ralveza.ancientpeaks;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.ModsScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModList;
import org.junit.jupiter.api.*;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RuinsSettingsScreenTest {
    static final Path DIR = Path.of("client");
    static final Path CONFIG = DIR.resolve("config/" + RuinsConfig.FILE);
    final Minecraft mc = Minecraft.getInstance();

    @BeforeAll
    static void storedConfig() throws Exception {
        // The config folder is created first, because writeString fails when the parent folder is
        // missing.
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, "[island_map]\nwandering_trader_price = 17\n");
    }

    /**
     * Every child is cast to AbstractWidget, so a child of another type would throw
     * ClassCastException.
     */
    static List<String> labels(Screen s) {
        return s.children().stream().map(c -> ((AbstractWidget) c).getMessage().getString()).toList();
    }

    static AbstractSliderButton slider(Screen s, String label) {
        // This returns the first prefix match. "Chance" therefore finds the wandering trader's
        // slider, which comes before the cartographer's in the child list.
        return (AbstractSliderButton) s.children().stream()
                .filter(c -> ((AbstractWidget) c).getMessage().getString().startsWith(label)).findFirst().orElseThrow();
    }

    @Test
    @Order(1)
    void modsListOpensTheScreenWhichEditsAndSavesTheConfig() throws Exception {
        // The client plays the one scripted click. The test expects run to return 2 and a frame-1
        // screenshot to exist under the client folder.
        assertEquals(2, Main.run(new BufferedReader(new StringReader("click 360 46\n")), DIR, List.of(), System.out));
        assertTrue(Files.isRegularFile(DIR.resolve("screens/frame-1.png")));
        Screen s = mc.getScreen();
        assertInstanceOf(RuinsSettingsScreen.class, s);
        assertEquals(List.of("Wandering trader: On", "Chance: 50%", "Price: 17 emeralds", "Cartographer: On", "Chance: 40%",
                "Price: 32 emeralds", "Maps each: 1", "Highland Gateways: On", "Nearest: 9000 blocks",
                "Farthest: 10000 blocks", "Done"), labels(s));
        // Clicking the first toggle turns the trader off. Dragging the price slider 50 pixels
        // moves the price from 17 to 33. Both changes are checked in the config values and in the
        // relabelled widgets.
        mc.input("click 150 56");
        mc.input("drag 100 104 150 104");
        assertFalse(RuinsConfig.TRADER.get());
        assertEquals(33, RuinsConfig.TRADER_PRICE.get());
        assertEquals("Wandering trader: Off", labels(s).get(0));
        assertEquals("Price: 33 emeralds", labels(s).get(2));
        // Escape must return to the mods list and save, so the file then holds both edits.
        mc.input("key escape");
        assertInstanceOf(ModsScreen.class, mc.getScreen());
        String saved = Files.readString(CONFIG);
        assertTrue(saved.contains("wandering_trader = false") && saved.contains("wandering_trader_price = 33"), saved);
    }

    @Test
    @Order(2)
    void slidersSnapToStepsAndWholePercents() {
        var mod = ModList.get().getModContainerById(AncientPeaks.MODID).orElseThrow().getModInfo();
        // The screen is opened straight through the registered factory, with a new mods screen as
        // its parent.
        mc.m_91152_(ConfigScreenHandler.getScreenFactoryFor(mod).orElseThrow().apply(mc, new ModsScreen()));
        Screen s = mc.getScreen();
        AbstractSliderButton nearest = slider(s, "Nearest");
        nearest.setValue(0.52); // 28.08 steps of 500
        // Stored distances land on 500-block steps: 0.52 gives 16000 and 0.505 gives 15500, and
        // the label shows the same number.
        assertEquals(16000, RuinsConfig.DISTANCE_MIN.get());
        nearest.setValue(0.505); // 27.27 steps
        assertEquals(15500, RuinsConfig.DISTANCE_MIN.get());
        assertEquals("Nearest: 15500 blocks", nearest.getMessage().getString());
        // A value above 1 still gives 29000.
        nearest.setValue(1.7);
        assertEquals(29000, RuinsConfig.DISTANCE_MIN.get());
        AbstractSliderButton chance = slider(s, "Chance");
        // Chance rounds to whole percents: 0.237 becomes 0.24 and 0.996 becomes 1.0. The label
        // shows the same rounded percent.
        chance.setValue(0.237);
        assertEquals(0.24, RuinsConfig.TRADER_CHANCE.get());
        assertEquals("Chance: 24%", chance.getMessage().getString());
        chance.setValue(0.996);
        assertEquals(1.0, RuinsConfig.TRADER_CHANCE.get());
        assertEquals("Chance: 100%", chance.getMessage().getString());
    }
}
