/* Stand-in for Minecraft's ChunkAccess (host, not rebuilt here): one 16-wide column of block states in 16x16x16
   palette sections (air by default), its heightmaps, quart biomes, structure starts and references, block-entity
   data and per-chunk tick containers. */
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.ticks.LevelChunkTicks;
import net.minecraft.world.ticks.TickContainerAccess;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    private final int minY, height;
    private final Section[] sections;
    /**
     * Every heightmap type gets a column array up front, filled with the minimum y, and
     * setBlockState keeps all of them current, whereas Minecraft's LevelChunk.setBlockState
     * updates only its motion-blocking, motion-blocking-no-leaves, ocean-floor and world-surface
     * heightmaps.
     */
    private final Map<Heightmap.Types, int[]> heightmaps = new EnumMap<>(Heightmap.Types.class);
    @SuppressWarnings("unchecked")
    private final Holder<Biome>[] biomes;
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();
    private final Map<Structure, LongSet> references = new LinkedHashMap<>();
    private final Map<BlockPos, CompoundTag> blockEntities = new HashMap<>();
    /**
     * Every chunk here, a LevelChunk included, reports EMPTY until setStatus moves it on, whereas
     * Minecraft's LevelChunk always reports FULL.
     */
    private ChunkStatus status = ChunkStatus.EMPTY;
    public final LevelChunkTicks<Block> blockTicks = new LevelChunkTicks<>();
    public final LevelChunkTicks<Fluid> fluidTicks = new LevelChunkTicks<>();

    @SuppressWarnings("unchecked")
    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor heightAccessor) {
        this.chunkPos = pos;
        this.minY = heightAccessor.m_141937_();
        this.height = heightAccessor.m_141928_();
        this.sections = new Section[(height + 15) >> 4];
        this.biomes = new Holder[16 * ((height + 3) >> 2)];
        for (Heightmap.Types t : Heightmap.Types.values()) {
            int[] a = new int[256];
            java.util.Arrays.fill(a, minY);
            heightmaps.put(t, a);
        }
    }

    public ChunkPos m_7697_() { return chunkPos; }

    @Override public int m_141937_() { return minY; }

    @Override public int m_141928_() { return height; }

    public ChunkStatus getStatus() { return status; }

    public void setStatus(ChunkStatus status) { this.status = status; }

    // ── blocks ───────────────────────────────────────────────────────────
    private static BlockState air() { return Blocks.f_50016_.m_49966_(); }

    public BlockState getBlockState(int x, int y, int z) {
        int s = (y - minY) >> 4;
        if (y < minY || s >= sections.length || sections[s] == null) return air();
        return sections[s].get(index(x, y, z));
    }

    @Override public BlockState m_8055_(BlockPos pos) { return getBlockState(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()); }

    @Override public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    /** Sets a state (x and z taken within this chunk), keeping heightmaps current; returns the old state,
     *  or null when outside the height range or unchanged. A changed block drops its block-entity data. */
    @Nullable
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        int x = pos.m_123341_() & 15, y = pos.m_123342_(), z = pos.m_123343_() & 15;
        int s = (y - minY) >> 4;
        if (y < minY || s >= sections.length) return null;
        Section sec = sections[s];
        if (sec == null) {
            if (state.m_60795_()) return null;
            sec = sections[s] = new Section(air());
        }
        BlockState old = sec.set(index(x, y, z), state);
        if (old == state || old.equals(state)) return null;
        int col = x + z * 16;
        for (Map.Entry<Heightmap.Types, int[]> e : heightmaps.entrySet()) {
            Predicate<BlockState> p = e.getKey().isOpaque();
            int[] h = e.getValue();
            if (p.test(state)) {
                if (y >= h[col]) h[col] = y + 1;
            } else if (y == h[col] - 1) {
                int ny = y - 1;
                while (ny >= minY && !p.test(getBlockState(x, ny, z))) ny--;
                h[col] = ny + 1;
            }
        }
        if (old.m_60734_() != state.m_60734_()) blockEntities.remove(pos.m_7949_());
        return old;
    }

    private static int index(int x, int y, int z) { return ((y & 15) << 8) | ((z & 15) << 4) | (x & 15); }

    // ── heightmaps ───────────────────────────────────────────────────────
    /** Heightmap value at local x,z: the top block counted by the type + 1 (the min build height when none). */
    public int m_5885_(Heightmap.Types type, int x, int z) { return heightmaps.get(type)[(x & 15) + (z & 15) * 16]; }

    // ── biomes ───────────────────────────────────────────────────────────
    private int biomeIndex(int qx, int qy, int qz) {
        int qmin = minY >> 2, layers = biomes.length / 16;
        int ly = Math.max(0, Math.min(layers - 1, qy - qmin));
        return (ly << 4) | ((qz & 3) << 2) | (qx & 3);
    }

    /** Stored biome at absolute quart coordinates (block >> 2), y clamped; null when none was stored. */
    @Nullable
    public Holder<Biome> getNoiseBiome(int qx, int qy, int qz) { return biomes[biomeIndex(qx, qy, qz)]; }

    public void setNoiseBiome(int qx, int qy, int qz, Holder<Biome> biome) { biomes[biomeIndex(qx, qy, qz)] = biome; }

    // ── structures ───────────────────────────────────────────────────────
    @Nullable
    public StructureStart getStartForStructure(Structure structure) { return starts.get(structure); }

    public void setStartForStructure(Structure structure, StructureStart start) { starts.put(structure, start); }

    public Map<Structure, StructureStart> getAllStarts() { return Collections.unmodifiableMap(starts); }

    /** Chunks (ChunkPos longs) holding starts of the structure whose pieces reach into this chunk. */
    public LongSet getReferencesForStructure(Structure structure) {
        LongSet s = references.get(structure);
        return s == null ? LongSets.EMPTY_SET : s;
    }

    public void addReferenceForStructure(Structure structure, long startChunk) {
        references.computeIfAbsent(structure, k -> new LongOpenHashSet()).add(startChunk);
    }

    public Map<Structure, LongSet> getAllReferences() { return Collections.unmodifiableMap(references); }

    // ── block entities (plain NBT) ───────────────────────────────────────
    @Override @Nullable
    public CompoundTag getBlockEntityData(BlockPos pos) { return blockEntities.get(pos.m_7949_()); }

    public void setBlockEntityData(BlockPos pos, @Nullable CompoundTag tag) {
        if (tag == null) blockEntities.remove(pos.m_7949_()); else blockEntities.put(pos.m_7949_(), tag);
    }

    // ── ticks ────────────────────────────────────────────────────────────
    public TickContainerAccess<Fluid> m_183526_() { return fluidTicks; }

    public TickContainerAccess<Block> getBlockTicks() { return blockTicks; }

    /** One 16x16x16 section: a palette of states and a short index per block. */
    private static final class Section {
        private final List<BlockState> palette = new ArrayList<>();
        private final Map<BlockState, Integer> ids = new HashMap<>();
        private final short[] data = new short[4096];

        Section(BlockState fill) { idOf(fill); }

        private int idOf(BlockState s) {
            Integer id = ids.get(s);
            if (id == null) { id = palette.size(); palette.add(s); ids.put(s, id); }
            return id;
        }

        BlockState get(int i) { return palette.get(data[i] & 0xffff); }

        BlockState set(int i, BlockState s) {
            BlockState old = palette.get(data[i] & 0xffff);
            data[i] = (short) idOf(s);
            return old;
        }
    }
}
