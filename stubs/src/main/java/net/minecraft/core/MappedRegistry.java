/* Stand-in for Minecraft's MappedRegistry (host, not rebuilt here): a registry kept in insertion order. */
package net.minecraft.core;

import net.minecraft.resources.*;
import org.jetbrains.annotations.Nullable;

import java.util.*;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new HashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> pending = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = Objects.requireNonNull(key); }

    /**
     * This stub has no frozen state, so register accepts keys at any time; Minecraft's
     * MappedRegistry throws IllegalStateException on a write once the registry is frozen.
     */
    public synchronized Holder.Reference<T> register(ResourceKey<T> key, T value) {
        Objects.requireNonNull(value, "value");
        Holder.Reference<T> ref = byKey.get(key);
        if (ref == null) ref = pending.remove(key);
        if (ref == null) ref = new Holder.Reference<>(key, value);
        if (ref.isBound()) byValue.remove(ref.m_203334_());
        ref.bindValue(value);
        byKey.put(key, ref);
        byId.put(key.m_135782_(), ref);
        byValue.put(value, ref);
        return ref;
    }

    /** Host-internal: the reference for a key, made unbound (and bound on registration) when not registered yet. */
    public synchronized Holder.Reference<T> getOrCreateHolder(ResourceKey<T> key) {
        Holder.Reference<T> ref = byKey.get(key);
        return ref != null ? ref : pending.computeIfAbsent(key, k -> new Holder.Reference<>(k, null));
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override @Nullable public synchronized T m_7745_(@Nullable ResourceLocation id) {
        Holder.Reference<T> r = id == null ? null : byId.get(id);
        return r == null ? null : r.m_203334_();
    }

    @Override public synchronized Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key) { return Optional.ofNullable(byKey.get(key)); }

    @Override @Nullable public synchronized T get(@Nullable ResourceKey<T> key) {
        Holder.Reference<T> r = key == null ? null : byKey.get(key);
        return r == null ? null : r.m_203334_();
    }

    @Override @Nullable public synchronized ResourceLocation getKey(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r == null ? null : r.key().m_135782_();
    }

    @Override public synchronized Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }


    @Override public synchronized Set<ResourceLocation> keySet() {
        Set<ResourceLocation> s = new LinkedHashSet<>();
        for (ResourceKey<T> k : byKey.keySet()) s.add(k.m_135782_());
        return Collections.unmodifiableSet(s);
    }

    @Override public synchronized Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> s = new LinkedHashSet<>();
        for (Holder.Reference<T> r : byKey.values()) s.add(new AbstractMap.SimpleImmutableEntry<>(r.key(), r.m_203334_()));
        return Collections.unmodifiableSet(s);
    }


    @Override public synchronized int size() { return byKey.size(); }

    @Override public synchronized Iterator<T> iterator() {
        List<T> values = new ArrayList<>(byKey.size());
        for (Holder.Reference<T> r : byKey.values()) values.add(r.m_203334_());
        return values.iterator();
    }

    @Override public String toString() { return "MappedRegistry[" + key.m_135782_() + "]"; }
}
