/* Stand-in for Minecraft's RegistryAccess (host, not rebuilt here): the registries a server knows, by registry key. */
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

import java.util.*;

public interface RegistryAccess {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    /** Registry for key, or throws. */
    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    interface Frozen extends RegistryAccess {}

    /** Answers from the map, else from the static BuiltInRegistries. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Frozen fromMap(Map<ResourceKey<? extends Registry<?>>, Registry<?>> map) {
        Map<ResourceKey<? extends Registry<?>>, Registry<?>> copy = Map.copyOf(map);
        return new Frozen() {
            @Override public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<?> r = copy.get(key);
                return Optional.of(r != null ? (Registry<E>) r : (Registry<E>) BuiltInRegistries.registry((ResourceKey) key));
            }
        };
    }
}
