/* Stand-in for Forge's ConfigScreenHandler (host, not rebuilt here): the extension point through which the mods list opens a mod's config screen. */
package net.minecraftforge.client;

import java.util.Optional;
import java.util.function.BiFunction;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.fml.*;
import net.minecraftforge.forgespi.language.IModInfo;

public class ConfigScreenHandler {
    public record ConfigScreenFactory(BiFunction<Minecraft, Screen, Screen> screenFunction)
            implements IExtensionPoint<ConfigScreenFactory> {
    }

    /** The config screen factory the mod registered, if it is loaded and has one. */
    public static Optional<BiFunction<Minecraft, Screen, Screen>> getScreenFactoryFor(IModInfo selectedMod) {
        ModList list = ModList.get();
        if (list == null) return Optional.empty();
        return list.getModContainerById(selectedMod.getModId())
                .flatMap(c -> c.getCustomExtension(ConfigScreenFactory.class))
                .map(ConfigScreenFactory::screenFunction);
    }

    private ConfigScreenHandler() {}
}
