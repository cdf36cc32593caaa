/* Stand-in for Forge's DeferredRegister (host, not rebuilt here): gathers a mod's entries and publishes them into the game registry when its mod bus fires RegisterEvent. */
package net.minecraftforge.registries;

import java.util.*;
import java.util.function.Supplier;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.*;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean attached;
    private boolean published;

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        this.registryKey = Objects.requireNonNull(registryKey);
        this.modid = Objects.requireNonNull(modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) { return new DeferredRegister<>(key, modid); }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> reg, String modid) { return new DeferredRegister<>(reg.getRegistryKey(), modid); }

    @SuppressWarnings("unchecked")
    public synchronized <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (published) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        Objects.requireNonNull(name);
        Objects.requireNonNull(sup);
        ResourceLocation id = new ResourceLocation(modid, name);
        for (RegistryObject<T> existing : entries.keySet()) {
            if (existing.getId().equals(id)) throw new IllegalArgumentException("Duplicate registration " + name);
        }
        RegistryObject<I> ro = new RegistryObject<>(id, ResourceKey.m_135785_((ResourceKey<? extends Registry<I>>) registryKey, id));
        entries.put((RegistryObject<T>) ro, sup);
        return ro;
    }

    /** Attaches this register to a mod bus: its entries are published when that bus posts RegisterEvent. */
    public synchronized void register(IEventBus bus) {
        if (attached) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        attached = true;
        bus.addListener(RegisterEvent.class, e -> publish());
    }

    /** Runs each supplier once and publishes its value under modid:name (a second RegisterEvent does nothing). */
    private synchronized void publish() {
        if (published) return;
        published = true;
        MappedRegistry<T> registry = BuiltInRegistries.registry(registryKey);
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> e : entries.entrySet()) {
            T value = Objects.requireNonNull(e.getValue().get(), () -> "Supplier for " + e.getKey().getId() + " gave null");
            registry.register(e.getKey().getKey(), value);
            e.getKey().publish(value);
        }
    }

}
