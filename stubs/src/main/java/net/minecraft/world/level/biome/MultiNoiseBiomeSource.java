/* Stand-in for Minecraft's MultiNoiseBiomeSource (host, not rebuilt here): picks the biome whose climate parameter point lies nearest to the sampled climate. */
package net.minecraft.world.level.biome;

import com.google.gson.*;

import java.util.*;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class MultiNoiseBiomeSource extends BiomeSource {
    private final Climate.ParameterList<Holder<Biome>> parameters;

    public MultiNoiseBiomeSource(Climate.ParameterList<Holder<Biome>> parameters) { this.parameters = parameters; }

    /** From the host's biome source JSON {"type": "minecraft:multi_noise", "biomes": [{"biome": id, "parameters": {...}}]}, biome ids looked up through {@code biomes} (entries it answers null for are skipped). */
    public static MultiNoiseBiomeSource fromJson(JsonObject json, Function<ResourceLocation, Holder<Biome>> biomes) {
        List<Map.Entry<Climate.ParameterPoint, Holder<Biome>>> list = new ArrayList<>();
        for (JsonElement e : json.getAsJsonArray("biomes")) {
            JsonObject o = e.getAsJsonObject();
            Holder<Biome> b = biomes.apply(new ResourceLocation(o.get("biome").getAsString()));
            if (b != null) list.add(new AbstractMap.SimpleImmutableEntry<>(Climate.ParameterPoint.fromJson(o.getAsJsonObject("parameters")), b));
        }
        return new MultiNoiseBiomeSource(new Climate.ParameterList<>(list));
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() { return parameters.values().stream().map(Map.Entry::getValue).distinct(); }

    @Override
    public Holder<Biome> m_203407_(int qx, int qy, int qz, Climate.Sampler sampler) { return getNoiseBiome(qx, qy, qz, sampler); }

    public Holder<Biome> getNoiseBiome(int qx, int qy, int qz, Climate.Sampler sampler) { return getNoiseBiome(sampler.sample(qx, qy, qz)); }

    public Holder<Biome> getNoiseBiome(Climate.TargetPoint target) { return parameters.findValue(target); }
}
