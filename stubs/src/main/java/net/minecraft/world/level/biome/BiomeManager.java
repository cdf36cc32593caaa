/* Stand-in for Minecraft's BiomeManager (host, not rebuilt here): the type the carvers receive; the stand-in reads no biome through it. */
package net.minecraft.world.level.biome;

import net.minecraft.core.*;

public class BiomeManager {
    public interface NoiseBiomeSource {
        Holder<Biome> getNoiseBiome(int qx, int qy, int qz);
    }

    public BiomeManager(NoiseBiomeSource source, long biomeZoomSeed) {}
}
