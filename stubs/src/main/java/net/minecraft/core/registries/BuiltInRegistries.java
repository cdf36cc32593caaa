/* Stand-in for Minecraft's BuiltInRegistries (host, not rebuilt here): the static registries, one per registry key, made on first ask; Forge's DeferredRegister publishes into these. */
package net.minecraft.core.registries;

import net.minecraft.core.*;
import net.minecraft.resources.ResourceKey;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, MappedRegistry<?>> REGISTRIES = new ConcurrentHashMap<>();

    private BuiltInRegistries() {}

    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> registry(ResourceKey<? extends Registry<T>> key) {
        return (MappedRegistry<T>) REGISTRIES.computeIfAbsent(key, k -> new MappedRegistry<>(key));
    }

    /** Host-internal: the static registry for a key if one was made. */
    @SuppressWarnings("unchecked")
    public static <T> Optional<MappedRegistry<T>> find(ResourceKey<? extends Registry<T>> key) {
        return Optional.ofNullable((MappedRegistry<T>) REGISTRIES.get(key));
    }
}
