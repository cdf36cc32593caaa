/* Stand-in for Minecraft's Registry (host, not rebuilt here): values by id and key, with references to them. */
package net.minecraft.core;

import com.mojang.serialization.*;
import net.minecraft.resources.*;
import org.jetbrains.annotations.Nullable;

import java.util.*;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** Entry by id, or null. */
    @Nullable T m_7745_(@Nullable ResourceLocation id);

    /** Entry by id as Optional. */
    default Optional<T> m_6612_(@Nullable ResourceLocation id) { return Optional.ofNullable(m_7745_(id)); }

    /** Reference for a key, if registered. */
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);

    @Nullable T get(@Nullable ResourceKey<T> key);

    @Nullable ResourceLocation getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    Set<ResourceLocation> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    default int size() { return keySet().size(); }

    default HolderGetter<T> asLookup() { return this::m_203636_; }

    /** Codec of entries written as their id. */
    default Codec<T> byNameCodec() {
        return ResourceLocation.CODEC.flatXmap(
                id -> { T v = m_7745_(id); return v != null ? DataResult.success(v) : DataResult.error("Unknown registry key in " + key() + ": " + id); },
                v -> { ResourceLocation id = getKey(v); return id != null ? DataResult.success(id) : DataResult.error("Unknown registry element in " + key() + ": " + v); });
    }

}
