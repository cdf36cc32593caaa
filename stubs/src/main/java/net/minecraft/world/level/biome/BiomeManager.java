/* Stand-in for Minecraft's BiomeManager (host, not rebuilt here): biome at a block position from a source of biomes at
   quart positions (block >> 2; plain, without the host's fuzzy zoom). */
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class BiomeManager {
    public interface NoiseBiomeSource {
        Holder<Biome> getNoiseBiome(int qx, int qy, int qz);
    }

    private final NoiseBiomeSource source;
    private final long biomeZoomSeed;

    public BiomeManager(NoiseBiomeSource source, long biomeZoomSeed) {
        this.source = source;
        this.biomeZoomSeed = biomeZoomSeed;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return source.getNoiseBiome(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2);
    }

}
