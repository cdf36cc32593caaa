/* Stand-in for Minecraft's NoiseGeneratorSettings (host, not rebuilt here): a dimension's terrain settings as in data/<ns>/worldgen/noise_settings/*.json: sea level, default block and fluid, noise extent, the noise router, the surface rule and the spawn target. */
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;

public record NoiseGeneratorSettings(NoiseSettings noiseSettings, BlockState defaultBlock, BlockState defaultFluid,
                                     NoiseRouter noiseRouter, SurfaceRules.RuleSource surfaceRule,
                                     List<Climate.ParameterPoint> spawnTarget, int seaLevel) {
    /** Keys: sea_level, default_block, default_fluid, noise ({min_y, height}, optional), noise_router, surface_rule, spawn_target (optional); other keys of the host's file are ignored. */
    public static final Codec<NoiseGeneratorSettings> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            NoiseSettings.CODEC.optionalFieldOf("noise", NoiseSettings.OVERWORLD).forGetter(NoiseGeneratorSettings::noiseSettings),
            SurfaceRules.BLOCK_STATE.fieldOf("default_block").forGetter(NoiseGeneratorSettings::defaultBlock),
            SurfaceRules.BLOCK_STATE.fieldOf("default_fluid").forGetter(NoiseGeneratorSettings::defaultFluid),
            NoiseRouter.CODEC.codec().fieldOf("noise_router").forGetter(NoiseGeneratorSettings::noiseRouter),
            SurfaceRules.RuleSource.CODEC.fieldOf("surface_rule").forGetter(NoiseGeneratorSettings::surfaceRule),
            Climate.ParameterPoint.CODEC.listOf().optionalFieldOf("spawn_target", List.of()).forGetter(NoiseGeneratorSettings::spawnTarget),
            Codec.INT.fieldOf("sea_level").forGetter(NoiseGeneratorSettings::seaLevel))
            .apply(i, NoiseGeneratorSettings::new));
    public static final Codec<NoiseGeneratorSettings> CODEC = DIRECT_CODEC;

    public NoiseGeneratorSettings { spawnTarget = List.copyOf(spawnTarget); }

    public int minY() { return noiseSettings.minY(); }

    public int maxY() { return noiseSettings.maxY(); }
}
