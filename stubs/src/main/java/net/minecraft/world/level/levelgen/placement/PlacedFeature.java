/* Stand-in for Minecraft's PlacedFeature (host, not rebuilt here): a configured feature (by id or inline) placed at the chunk's origin, as in data/<ns>/worldgen/placed_feature/*.json {"feature": ..., "placement": []}; the stand-in has no placement modifiers, so "placement" must be empty. */
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.*;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public record PlacedFeature(Either<ResourceLocation, ConfiguredFeature<?, ?>> feature, List<JsonElement> placement) {
    private static final Codec<List<JsonElement>> NO_MODIFIERS = Codec.of(
            j -> j instanceof JsonArray a && a.isEmpty() ? DataResult.success(List.of()) : DataResult.error("Placement modifiers are not supported: " + j),
            l -> DataResult.success(new JsonArray()));
    public static final Codec<PlacedFeature> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.either(ResourceLocation.CODEC, ConfiguredFeature.DIRECT_CODEC).fieldOf("feature").forGetter(PlacedFeature::feature),
            NO_MODIFIERS.optionalFieldOf("placement", List.of()).forGetter(PlacedFeature::placement))
            .apply(i, PlacedFeature::new));

    /** Places the feature at {@code origin}; an id is looked up in the level's configured features. */
    public boolean place(WorldGenLevel level, RandomSource random, BlockPos origin) {
        ConfiguredFeature<?, ?> cf = feature.map(id -> level.m_9598_().m_175515_(Registries.CONFIGURED_FEATURE).m_7745_(id), f -> f);
        if (cf == null) throw new IllegalStateException("Unknown configured feature " + feature.left().orElse(null));
        return cf.place(level, random, origin);
    }
}
