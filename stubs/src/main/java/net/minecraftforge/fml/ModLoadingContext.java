/* Stand-in for Forge's ModLoadingContext (host, not rebuilt here): the mod being loaded on this thread, and what it registers. */
package net.minecraftforge.fml;

import java.util.function.Supplier;
import net.minecraftforge.fml.config.*;

public class ModLoadingContext {
    private static final ThreadLocal<ModLoadingContext> CONTEXT = ThreadLocal.withInitial(ModLoadingContext::new);
    private volatile ModContainer activeContainer;

    public static ModLoadingContext get() { return CONTEXT.get(); }

    /** Host-internal: the loader points the context at the mod it is constructing (null when done). */
    public void setActiveContainer(ModContainer container) { this.activeContainer = container; }

    public ModContainer getActiveContainer() {
        ModContainer c = activeContainer;
        if (c == null) throw new IllegalStateException("No mod is being loaded on this thread");
        return c;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) {
        ModContainer c = getActiveContainer();
        c.addConfig(new ModConfig(type, spec, fileName));
    }

    public <T extends Record & IExtensionPoint<T>> void registerExtensionPoint(Class<? extends IExtensionPoint<T>> point, Supplier<T> extension) {
        getActiveContainer().registerExtensionPoint(point, extension);
    }
}
