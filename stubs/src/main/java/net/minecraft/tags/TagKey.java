/* Stand-in for Minecraft's TagKey (host, not rebuilt here): names a tag of one registry (e.g. block tag minecraft:logs). */
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.*;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    public boolean isFor(ResourceKey<? extends Registry<?>> other) { return registry.equals(other); }

    @Override public String toString() { return "TagKey[" + registry + " / " + location + "]"; }
}
