/* Stand-in for Forge's RegistryObject (host, not rebuilt here): a handle on an entry a DeferredRegister publishes later. */
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.*;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<T> key;
    private volatile T value;

    RegistryObject(ResourceLocation name, ResourceKey<T> key) {
        this.name = name;
        this.key = key;
    }

    void publish(T value) { this.value = value; }

    /** The registered value; throws until the register has published it. */
    @Override
    public T get() {
        T v = value;
        if (v == null) throw new NullPointerException("Registry Object not present: " + name);
        return v;
    }

    public ResourceLocation getId() { return name; }

    public ResourceKey<T> getKey() { return key; }

    @Override
    public String toString() { return "RegistryObject[" + name + "]"; }
}
