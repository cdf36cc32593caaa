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
    public ResourceLocation getRegistryName() {
        return key.m_135782_();
    }

    @Override
    public void register(ResourceLocation id, V value) {
        registry().register(ResourceKey.m_135785_(key, id), value);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return getValue(id) != null;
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
    public ResourceLocation getKey(V value) {
        return registry().getResourceKey(value).map(ResourceKey::m_135782_).orElse(null);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        for (Map.Entry<ResourceKey<V>, V> e : registry().entrySet()) {
            out.add(e.getKey().m_135782_());
        }
        return out;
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
