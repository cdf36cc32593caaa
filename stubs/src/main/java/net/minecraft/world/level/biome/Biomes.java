/* Stand-in for Minecraft's Biomes (host, not rebuilt here): registry keys of the vanilla biomes the stand-in uses. */
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.*;

public final class Biomes {
    public static final ResourceKey<Biome> OCEAN = register("ocean");
    public static final ResourceKey<Biome> f_48225_ = register("deep_ocean");
    public static final ResourceKey<Biome> PLAINS = register("plains");
    public static final ResourceKey<Biome> FOREST = register("forest");

    private Biomes() {}

    private static ResourceKey<Biome> register(String name) {
        return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("minecraft", name));
    }
}
