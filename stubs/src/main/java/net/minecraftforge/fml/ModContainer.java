/* Stand-in for Forge's ModContainer (host, not rebuilt here): one loaded mod: its metadata, configs and extension points. */
package net.minecraftforge.fml;

import java.util.*;
import java.util.concurrent.*;
import java.util.function.Supplier;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.forgespi.language.IModInfo;

public abstract class ModContainer {
    protected final IModInfo modInfo;
    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new ConcurrentHashMap<>();

    protected ModContainer(IModInfo modInfo) { this.modInfo = modInfo; }

    public final String getModId() { return modInfo.getModId(); }

    public IModInfo getModInfo() { return modInfo; }

    public void addConfig(ModConfig config) { configs.add(config); }

    public List<ModConfig> getConfigs() { return List.copyOf(configs); }

    public <T extends Record & IExtensionPoint<T>> void registerExtensionPoint(Class<? extends IExtensionPoint<T>> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    /** The extension the mod registered for a point (e.g. its config screen factory), if any. */
    @SuppressWarnings("unchecked")
    public <T extends Record> Optional<T> getCustomExtension(Class<? extends IExtensionPoint<T>> point) {
        Supplier<?> s = extensionPoints.get(point);
        return s == null ? Optional.empty() : Optional.ofNullable((T) s.get());
    }

    @Override
    public String toString() { return "ModContainer[" + getModId() + "]"; }
}
