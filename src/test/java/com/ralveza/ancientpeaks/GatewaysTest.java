/*
 * Checks that Gateways.enabled() is true only while the gateway mod is loaded and the GATEWAYS
 * toggle is on. It turns the toggle off and on again, then drops the mod's container from the
 * list.
 */
package com.ralveza.ancientpeaks;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.server.Main;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import org.junit.jupiter.api.Test;

/** Highland Gateways need both the gateway mod and the config toggle (issue 12). */
class GatewaysTest {
    @Test
    void enabledNeedsTheModAndTheToggle() {
        Main.loadMods(List.of(Main.modDir(Gateways.MOD)));
        List<ModContainer> all = ModList.get().getContainers();
        assertTrue(Gateways.enabled());
        try {
            RuinsConfig.GATEWAYS.set(false);
            assertFalse(Gateways.enabled());
        } finally {
            // The finally block turns the toggle back on, so a failed assertion cannot leave it
            // off.
            RuinsConfig.GATEWAYS.set(true);
        }
        ModList.set(all.stream().filter(c -> !c.getModId().equals(Gateways.MOD)).toList());
        assertFalse(Gateways.enabled());
    }
}
