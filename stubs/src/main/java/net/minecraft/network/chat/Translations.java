/* Stand-in for Minecraft's Language (host, not rebuilt here): the text of translation keys (a few of the game's own, plus whatever the host loads from lang files). */
package net.minecraft.network.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Translations {
    private static final Map<String, String> TEXT = new ConcurrentHashMap<>(Map.of(
            "gui.done", "Done", "gui.cancel", "Cancel", "gui.back", "Back", "gui.yes", "Yes", "gui.no", "No",
            "options.on", "ON", "options.off", "OFF"));

    private Translations() {}

    public static String get(String key) { return TEXT.getOrDefault(key, key); }

}
