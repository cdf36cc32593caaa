/* Stand-in for Minecraft's ChunkGenerator (host, not rebuilt here): a dimension's generator: its biome source, the
   terrain height of a column, and the decoration step (structure pieces, then biome features) over a WorldGenRegion;
   the decoration itself is handed to a BiomeDecorator the chunk pipeline installs. */
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class ChunkGenerator {
    /** The decoration of one chunk (structure pieces, then the biomes' features). */
    @FunctionalInterface
    public interface BiomeDecorator {
        void decorate(ChunkGenerator generator, WorldGenLevel level, ChunkAccess chunk, StructureManager structures);
    }

    protected final BiomeSource biomeSource;
    private volatile BiomeDecorator decorator;

    protected ChunkGenerator(BiomeSource biomeSource) { this.biomeSource = biomeSource; }

    public BiomeSource m_62218_() { return biomeSource; }

    public void setDecorator(BiomeDecorator decorator) { this.decorator = decorator; }

    /** First y above the top block of column (x, z) that {@code type} counts, as generated from the noise. */
    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState);

    /** The top such block (base height - 1). */
    public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        return getBaseHeight(x, z, type, level, randomState) - 1;
    }

    public abstract int getSeaLevel();

    public abstract int getMinY();

    public abstract int getGenDepth();

    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
        BiomeDecorator d = decorator;
        if (d != null) d.decorate(this, level, chunk, structures);
    }
}
