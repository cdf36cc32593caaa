/* Stand-in for Minecraft's Level (host, not rebuilt here): dimension key, game time, random and chunk lookup shared by levels. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(new ResourceLocation("dimension"));
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(DIMENSION, new ResourceLocation("overworld"));
    /**
     * Every level here reports min y -64 and height 384; Minecraft takes both from the dimension
     * type, so the nether and end differ.
     */
    public static final int MIN_Y = -64, HEIGHT = 384;

    public final RandomSource f_46441_;
    private final ResourceKey<Level> dimension;
    protected long gameTime;
    private long subTickCount;

    protected Level(ResourceKey<Level> dimension, RandomSource random) {
        this.dimension = dimension;
        this.f_46441_ = random;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }

    @Override public long m_46467_() { return gameTime; }

    @Override public long nextSubTickCount() { return subTickCount++; }

    @Override public RandomSource m_213780_() { return f_46441_; }

    @Override public int m_141937_() { return MIN_Y; }

    @Override public int m_141928_() { return HEIGHT; }

    @Override public LevelChunk m_6325_(int x, int z) { return (LevelChunk) m_6522_(x, z, ChunkStatus.f_62326_, true); }

    public LevelChunk m_46745_(BlockPos pos) {
        return m_6325_(SectionPos.m_123171_(pos.m_123341_()), SectionPos.m_123171_(pos.m_123343_()));
    }
}
