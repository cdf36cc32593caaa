/* Stand-in for Forge's ForgeRegistries (host, not rebuilt here): Forge's handles on the game registries the mod uses. */
package net.minecraftforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;

public class ForgeRegistries {
    public static final IForgeRegistry<Feature<?>> FEATURES = new ForgeRegistry<>(Registries.FEATURE);

    private ForgeRegistries() {}
}
