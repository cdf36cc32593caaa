/* Stand-in for Minecraft's FeatureConfiguration (host, not rebuilt here): marker of a feature's settings. */
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
    NoneFeatureConfiguration NONE = NoneFeatureConfiguration.INSTANCE;
}
