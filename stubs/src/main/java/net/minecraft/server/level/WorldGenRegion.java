/* Stand-in for Minecraft's WorldGenRegion (host, not rebuilt here): the WorldGenLevel handed to decoration, a 3x3
   window of chunks around a centre chunk of a ServerLevel. Writes outside the window are dropped (false); reads
   outside it see the level's already present chunks, else air. */
package net.minecraft.server.level;

import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.ticks.LevelTickAccess;
import net.minecraft.world.ticks.WorldGenTickAccess;

public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ChunkAccess center;
    private final ChunkAccess[] window = new ChunkAccess[9];
    private final RandomSource random;
    private final WorldGenTickAccess<Block> blockTicks = new WorldGenTickAccess<>(p -> { ChunkAccess c = writable(p); return c == null ? null : c.getBlockTicks(); });
    private final WorldGenTickAccess<Fluid> fluidTicks = new WorldGenTickAccess<>(p -> { ChunkAccess c = writable(p); return c == null ? null : c.m_183526_(); });

    /** The window holds the centre and those of its 8 neighbours the level already has. */
    public WorldGenRegion(ServerLevel level, ChunkAccess center) {
        this.level = level;
        this.center = center;
        ChunkPos cp = center.m_7697_();
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                window[(dx + 1) * 3 + dz + 1] = dx == 0 && dz == 0 ? center : level.getChunkIfLoaded(cp.f_45578_ + dx, cp.f_45579_ + dz);
        this.random = RandomSource.create(level.m_7328_() ^ cp.m_45588_() * 0x9E3779B97F4A7C15L);
    }

    public ChunkPos getCenter() { return center.m_7697_(); }

    @Nullable
    private ChunkAccess inWindow(int cx, int cz) {
        ChunkPos cp = center.m_7697_();
        int dx = cx - cp.f_45578_, dz = cz - cp.f_45579_;
        if (Math.abs(dx) > 1 || Math.abs(dz) > 1) return null;
        return window[(dx + 1) * 3 + dz + 1];
    }

    @Nullable
    private ChunkAccess writable(BlockPos pos) {
        if (isOutsideBuildHeight(pos.m_123342_())) return null;
        return inWindow(SectionPos.m_123171_(pos.m_123341_()), SectionPos.m_123171_(pos.m_123343_()));
    }

    @Nullable
    private ChunkAccess readable(int cx, int cz) {
        ChunkAccess c = inWindow(cx, cz);
        return c != null ? c : level.getChunkIfLoaded(cx, cz);
    }

    @Nullable
    private ChunkAccess readable(BlockPos pos) {
        return readable(SectionPos.m_123171_(pos.m_123341_()), SectionPos.m_123171_(pos.m_123343_()));
    }

    /**
     * The status argument is ignored in this stub, so any chunk in reach is returned. Minecraft's
     * region gives null for a chunk below the requested status, or throws when load is set.
     */
    @Override @Nullable
    public ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean load) {
        ChunkAccess c = readable(x, z);
        if (c == null && load) throw new IllegalStateException("Requested chunk unavailable during world generation: " + x + "," + z);
        return c;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Outside the 3x3 window this stub reads the level's loaded chunks, then air. Minecraft's
        // region throws for a chunk it does not hold.
        ChunkAccess c = readable(pos);
        return c == null ? Blocks.f_50016_.m_49966_() : c.m_8055_(pos);
    }

    @Override public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        ChunkAccess c = writable(pos);
        if (c == null) return false;
        c.setBlockState(pos, state, false);
        return true;
    }

    @Override @Nullable
    public CompoundTag getBlockEntityData(BlockPos pos) {
        ChunkAccess c = readable(pos);
        return c == null ? null : c.getBlockEntityData(pos);
    }

    @Override
    public void setBlockEntityData(BlockPos pos, @Nullable CompoundTag tag) {
        ChunkAccess c = writable(pos);
        if (c != null) c.setBlockEntityData(pos, tag);
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // Where no chunk is in reach this stub gives the min build height. Minecraft's region
        // throws through its chunk lookup instead.
        ChunkAccess c = readable(SectionPos.m_123171_(x), SectionPos.m_123171_(z));
        return c == null ? m_141937_() : c.m_5885_(type, x & 15, z & 15);
    }

    @Override public Holder<Biome> getUncachedNoiseBiome(int qx, int qy, int qz) { return level.getUncachedNoiseBiome(qx, qy, qz); }

    @Override public long m_7328_() { return level.m_7328_(); }

    @Override public ServerLevel m_6018_() { return level; }

    @Override public MinecraftServer m_7654_() { return level.m_7654_(); }

    @Override public RegistryAccess m_9598_() { return level.m_9598_(); }

    @Override public RandomSource m_213780_() { return random; }

    @Override public LevelTickAccess<Fluid> m_183324_() { return fluidTicks; }

    @Override public LevelTickAccess<Block> m_183326_() { return blockTicks; }

    @Override public long m_46467_() { return level.m_46467_(); }

    @Override public long nextSubTickCount() { return level.nextSubTickCount(); }

    @Override public int m_141937_() { return level.m_141937_(); }

    @Override public int m_141928_() { return level.m_141928_(); }
}
