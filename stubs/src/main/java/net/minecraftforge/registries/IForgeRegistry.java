/* Stand-in for Forge's IForgeRegistry (host, not rebuilt here): Forge's view of a game registry. */
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> extends Iterable<V> {
    ResourceKey<Registry<V>> getRegistryKey();

    /** Publishes a value under the given id (as a DeferredRegister does when registration fires). */
    void register(ResourceLocation id, V value);

    /** The value under an id, or null. */
    V getValue(ResourceLocation id);

    Collection<V> getValues();
}
