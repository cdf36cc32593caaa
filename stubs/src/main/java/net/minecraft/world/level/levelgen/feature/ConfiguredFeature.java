/* Stand-in for Minecraft's ConfiguredFeature (host, not rebuilt here): a feature with its settings, as in data/<ns>/worldgen/configured_feature/*.json {"type": feature id, "config": {...}} (config read by the feature's codec). */
package net.minecraft.world.level.levelgen.feature;

import com.google.gson.*;
import com.mojang.serialization.*;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public record ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>>(F feature, FC config) {
    public static final Codec<ConfiguredFeature<?, ?>> DIRECT_CODEC = Codec.of(ConfiguredFeature::decode, ConfiguredFeature::encode);

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static DataResult<ConfiguredFeature<?, ?>> decode(JsonElement j) {
        if (!(j instanceof JsonObject o) || !o.has("type")) return DataResult.error("Not a configured feature: " + j);
        ResourceLocation id = ResourceLocation.m_135820_(o.get("type").getAsString());
        Feature f = id == null ? null : BuiltInRegistries.registry(Registries.FEATURE).m_7745_(id);
        if (f == null) return DataResult.error("Unknown feature type " + o.get("type"));
        // A missing "config" is read as an empty object here, unlike Minecraft's codec, which
        // requires the field and fails without it.
        JsonElement config = o.has("config") ? o.get("config") : new JsonObject();
        return f.configCodec().parse(config).map(c -> new ConfiguredFeature(f, (FeatureConfiguration) c));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static DataResult<JsonElement> encode(ConfiguredFeature<?, ?> cf) {
        ResourceLocation id = BuiltInRegistries.registry(Registries.FEATURE).getKey(cf.feature());
        if (id == null) return DataResult.error("Unregistered feature " + cf.feature());
        return ((Codec) cf.feature().configCodec()).encodeStart(cf.config()).map(c -> {
            JsonObject o = new JsonObject();
            o.addProperty("type", id.toString());
            o.add("config", (JsonElement) c);
            return o;
        });
    }

    /**
     * Takes no chunk generator, unlike Minecraft's place, which also passes one on into the
     * feature's context.
     */
    public boolean place(WorldGenLevel level, RandomSource random, BlockPos origin) {
        return feature.place(config, level, random, origin);
    }
}
