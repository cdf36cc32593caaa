/* Stand-in for Forge's FMLJavaModLoadingContext (host, not rebuilt here): gives the mod being constructed its mod event bus. */
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.*;

public class FMLJavaModLoadingContext {
    private final FMLModContainer container;

    private FMLJavaModLoadingContext(FMLModContainer container) { this.container = container; }

    public static FMLJavaModLoadingContext get() {
        ModContainer c = ModLoadingContext.get().getActiveContainer();
        if (!(c instanceof FMLModContainer fml)) throw new IllegalStateException("Mod " + c.getModId() + " is not a Java mod");
        return new FMLJavaModLoadingContext(fml);
    }

    public IEventBus getModEventBus() { return container.getEventBus(); }
}
