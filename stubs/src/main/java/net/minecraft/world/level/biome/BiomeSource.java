/* Stand-in for Minecraft's BiomeSource (host, not rebuilt here): gives the biome at a quart position from the climate sampler, and the set of biomes it can give (collected once; the same Set instance is returned every time). */
package net.minecraft.world.level.biome;

import java.util.*;
import java.util.stream.Stream;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    private Set<Holder<Biome>> possibleBiomes;

    protected abstract Stream<Holder<Biome>> collectPossibleBiomes();

    public Set<Holder<Biome>> possibleBiomes() {
        Set<Holder<Biome>> s = possibleBiomes;
        if (s == null) {
            Set<Holder<Biome>> all = new LinkedHashSet<>();
            collectPossibleBiomes().forEach(all::add);
            s = java.util.Collections.unmodifiableSet(all);
            possibleBiomes = s;
        }
        return s;
    }

    /** Biome at quart coordinates (block >> 2). */
    public abstract Holder<Biome> m_203407_(int qx, int qy, int qz, Climate.Sampler sampler);
}
