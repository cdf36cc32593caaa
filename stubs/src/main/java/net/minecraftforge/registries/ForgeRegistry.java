/* Stand-in for Forge's ForgeRegistry (host, not rebuilt here): an IForgeRegistry over the game's built-in registry of the same key. */
package net.minecraftforge.registries;

import java.util.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.*;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;

    public ForgeRegistry(ResourceKey<Registry<V>> key) { this.key = key; }

    /** The built-in registry this one stands over. */
    public MappedRegistry<V> registry() { return BuiltInRegistries.registry(key); }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() { return key; }

    @Override
    public Collection<V> getValues() {
        Collection<V> out = new ArrayList<>();
        for (Map.Entry<ResourceKey<V>, V> e : registry().entrySet()) out.add(e.getValue());
        return out;
    }

    @Override
    public Iterator<V> iterator() { return getValues().iterator(); }
}
