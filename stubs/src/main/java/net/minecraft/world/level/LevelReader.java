/* Stand-in for Minecraft's LevelReader (host, not rebuilt here): chunk, heightmap, biome and registry reads of a level. */
package net.minecraft.world.level;

import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    /** The chunk at chunk coords; with load false only a present chunk that reached the status, else null. */
    @Nullable
    ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean load);

    default ChunkAccess m_6325_(int x, int z) { return m_6522_(x, z, ChunkStatus.f_62326_, true); }

    /** Heightmap height (top block + 1, the min build height for an empty or absent column). */
    int m_6924_(Heightmap.Types type, int x, int z);

    RegistryAccess m_9598_();

    /** Biome from the generator itself, for columns whose chunk holds none. */
    Holder<Biome> getUncachedNoiseBiome(int qx, int qy, int qz);

    /** Biome at quart coordinates (block >> 2): the chunk's stored biome when present, else the generator's. */
    default Holder<Biome> getNoiseBiome(int qx, int qy, int qz) {
        ChunkAccess c = m_6522_(qx >> 2, qz >> 2, ChunkStatus.EMPTY, false);
        Holder<Biome> b = c == null ? null : c.getNoiseBiome(qx, qy, qz);
        return b != null ? b : getUncachedNoiseBiome(qx, qy, qz);
    }

    default Holder<Biome> m_204166_(BlockPos pos) {
        return getNoiseBiome(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2);
    }
}
