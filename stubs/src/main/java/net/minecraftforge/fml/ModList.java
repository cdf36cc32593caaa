/* Stand-in for Forge's ModList (host, not rebuilt here): the mods the loader found; null before loading. */
package net.minecraftforge.fml;

import java.util.*;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModList {
    private static volatile ModList instance;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList(List<? extends ModContainer> containers) {
        for (ModContainer c : containers) {
            if (mods.putIfAbsent(c.getModId(), c) != null) throw new IllegalStateException("Duplicate mod id " + c.getModId());
        }
    }

    /** The loaded-mod list, or null while no loader has run. */
    public static ModList get() { return instance; }

    /** Host-internal: replaces the loaded-mod list (the loader calls this). */
    public static ModList set(List<? extends ModContainer> containers) {
        ModList list = new ModList(containers);
        instance = list;
        return list;
    }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }

    public Optional<? extends ModContainer> getModContainerById(String modId) { return Optional.ofNullable(mods.get(modId)); }

    public List<ModContainer> getContainers() { return List.copyOf(mods.values()); }

    public List<IModInfo> getMods() { return mods.values().stream().map(ModContainer::getModInfo).toList(); }

    public int size() { return mods.size(); }
}
