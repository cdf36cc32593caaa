/* Stand-in for Minecraft's HolderGetter (host, not rebuilt here): looks up registry references by key. */
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.Optional;

@FunctionalInterface
public interface HolderGetter<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        return get(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
    }
}
