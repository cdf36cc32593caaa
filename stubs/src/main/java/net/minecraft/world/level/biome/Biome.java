/* Stand-in for Minecraft's Biome (host, not rebuilt here): a biome's climate (precipitation, temperature, downfall) and its feature lists per decoration step (ids of placed features, resolved by the chunk generator). */
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

public final class Biome {
    /** The JSON of data/<ns>/worldgen/biome/*.json: has_precipitation, temperature, downfall, features (other keys, such as effects and spawners, are ignored). */
    public static final Codec<Biome> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.optionalFieldOf("has_precipitation", true).forGetter(Biome::hasPrecipitation),
            Codec.FLOAT.optionalFieldOf("temperature", 0.5f).forGetter(Biome::getBaseTemperature),
            Codec.FLOAT.optionalFieldOf("downfall", 0.5f).forGetter(Biome::getDownfall),
            Codec.STRING.listOf().listOf().optionalFieldOf("features", List.of()).forGetter(Biome::features))
            .apply(i, Biome::new));
    public static final Codec<Biome> CODEC = DIRECT_CODEC;

    private final boolean hasPrecipitation;
    private final float temperature;
    private final float downfall;
    private final List<List<String>> features;

    public Biome(boolean hasPrecipitation, float temperature, float downfall, List<List<String>> features) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
        this.downfall = downfall;
        this.features = features.stream().map(List::copyOf).toList();
    }

    public boolean hasPrecipitation() { return hasPrecipitation; }
    public float getBaseTemperature() { return temperature; }
    public float getDownfall() { return downfall; }
    /** Placed-feature ids ("ns:path", or "#ns:tag") per GenerationStep.Decoration ordinal. */
    public List<List<String>> features() { return features; }
}
