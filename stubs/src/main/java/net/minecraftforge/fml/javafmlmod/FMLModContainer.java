/* Stand-in for Forge's FMLModContainer (host, not rebuilt here): a Java mod with its own mod event bus and @Mod instance. */
package net.minecraftforge.fml.javafmlmod;

import java.lang.reflect.InvocationTargetException;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.*;
import net.minecraftforge.forgespi.language.IModInfo;

public class FMLModContainer extends ModContainer {
    private final IEventBus eventBus;
    private final String entryClass;
    private volatile Object modInstance;

    /** entryClass: the class annotated @Mod(modId), or null when the mod has none. */
    public FMLModContainer(IModInfo info, String entryClass) {
        super(info);
        this.entryClass = entryClass;
        this.eventBus = new EventBus("mod:" + info.getModId());
    }

    public IEventBus getEventBus() { return eventBus; }

    /** Loads and constructs the @Mod class (no-argument constructor) with the loading context pointing at this mod. */
    public void constructMod(ClassLoader loader) {
        if (entryClass == null || modInstance != null) return;
        ModLoadingContext ctx = ModLoadingContext.get();
        ctx.setActiveContainer(this);
        try {
            Class<?> cls = Class.forName(entryClass, true, loader);
            modInstance = cls.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + getModId() + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new IllegalStateException("Mod " + getModId() + " could not be constructed from " + entryClass, e);
        } finally {
            ctx.setActiveContainer(null);
        }
    }
}
