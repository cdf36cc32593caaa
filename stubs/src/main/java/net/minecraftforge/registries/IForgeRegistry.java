/* Stand-in for Forge's IForgeRegistry (host, not rebuilt here): Forge's view of a game registry. */
package net.minecraftforge.registries;

import java.util.*;
import net.minecraft.core.Registry;
import net.minecraft.resources.*;

public interface IForgeRegistry<V> extends Iterable<V> {
    ResourceKey<Registry<V>> getRegistryKey();

    Collection<V> getValues();
}
