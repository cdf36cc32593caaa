/* Stand-in for Forge's ForgeRegistry (host, not rebuilt here): an IForgeRegistry over the game's built-in registry of the same key. */
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;

    public ForgeRegistry(ResourceKey<Registry<V>> key) {
        this.key = key;
    }

    /** The built-in registry this one stands over. */
    public MappedRegistry<V> registry() {
        return BuiltInRegistries.registry(key);
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public void register(ResourceLocation id, V value) {
        registry().register(ResourceKey.m_135785_(key, id), value);
    }

    @Override
    public V getValue(ResourceLocation id) {
        for (Map.Entry<ResourceKey<V>, V> e : registry().entrySet()) {
            if (e.getKey().m_135782_().equals(id)) {
                return e.getValue();
            }
        }
        return null;
    }

    @Override
    public Collection<V> getValues() {
        Collection<V> out = new ArrayList<>();
        for (Map.Entry<ResourceKey<V>, V> e : registry().entrySet()) {
            out.add(e.getValue());
        }
        return out;
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }
}
