/* Stand-in for Minecraft's ServerLevel (host, not rebuilt here): a server dimension holding its chunks in a map, its
   chunk source (generator, RandomState, tickets), random, saved-data storage, structure lookup and block and fluid
   tick schedulers. Chunks are made on demand; a set `generator` hook fills each new chunk (the world-generation
   job), without it a new chunk stays empty (air). */
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.function.BiConsumer;
import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.ticks.LevelTicks;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final Long2ObjectMap<LevelChunk> chunks = new Long2ObjectLinkedOpenHashMap<>();
    private final DimensionDataStorage dataStorage;
    private final StructureManager structureManager = new StructureManager(this);
    private final LevelTicks<Block> blockTicks = new LevelTicks<>(this::isPositionTickingWithEntitiesLoaded);
    private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>(this::isPositionTickingWithEntitiesLoaded);

    /** Fills a newly made chunk (the world-generation job); it should leave the chunk's status at FULL when done
     *  (a chunk it leaves at EMPTY is marked FULL). Null: new chunks stay empty. */
    public BiConsumer<ServerLevel, ChunkAccess> generator;
    /** Run for each due fluid tick; null: due ticks are just consumed (as due block ticks always are). */
    public BiConsumer<BlockPos, Fluid> fluidTickHandler;

    /** The server may be null (then no registries, templates or data folder: saved data stays in memory). */
    public ServerLevel(@Nullable MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator,
                       RandomState randomState, long seed) {
        super(dimension, RandomSource.create(seed));
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, generator, randomState);
        this.dataStorage = new DimensionDataStorage(server == null || server.getWorldDir() == null ? null
                : new File(dimensionDir(server.getWorldDir(), dimension), "data"));
    }

    /** Folder of a dimension in the world: the world folder itself for the overworld, else dimensions/<ns>/<path>. */
    public static File dimensionDir(File worldDir, ResourceKey<Level> dimension) {
        if (dimension == Level.f_46428_) return worldDir;
        return new File(worldDir, "dimensions/" + dimension.m_135782_().m_135827_() + "/" + dimension.m_135782_().m_135815_());
    }

    // ── chunks ───────────────────────────────────────────────────────────
    @Nullable
    public LevelChunk getChunkIfLoaded(int cx, int cz) { return chunks.get(ChunkPos.m_45589_(cx, cz)); }

    /** The chunk at chunk coords, made (and filled through `generator`) when absent. */
    public LevelChunk getChunkNow(int cx, int cz) {
        long k = ChunkPos.m_45589_(cx, cz);
        LevelChunk c = chunks.get(k);
        if (c != null) {
            if (generator != null && !c.getStatus().isOrAfter(ChunkStatus.f_62326_)) generator.accept(this, c);
            return c;
        }
        ChunkPos pos = new ChunkPos(cx, cz);
        c = new LevelChunk(this, pos);
        chunks.put(k, c);
        blockTicks.addContainer(pos, c.blockTicks);
        fluidTicks.addContainer(pos, c.fluidTicks);
        if (generator != null) generator.accept(this, c);
        if (c.getStatus() == ChunkStatus.EMPTY) c.setStatus(ChunkStatus.f_62326_);
        return c;
    }

    public Collection<LevelChunk> getLoadedChunks() { return Collections.unmodifiableCollection(chunks.values()); }

    @Override @Nullable
    public LevelChunk m_6522_(int x, int z, ChunkStatus status, boolean load) {
        if (load) return getChunkNow(x, z);
        LevelChunk c = chunks.get(ChunkPos.m_45589_(x, z));
        return c != null && c.getStatus().isOrAfter(status) ? c : null;
    }

    @Override public LevelChunk m_6325_(int x, int z) { return m_6522_(x, z, ChunkStatus.f_62326_, true); }

    // ── blocks ───────────────────────────────────────────────────────────
    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (isOutsideBuildHeight(pos.m_123342_())) return Blocks.f_50016_.m_49966_();
        return m_46745_(pos).m_8055_(pos);
    }

    @Override public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.m_123342_())) return false;
        return m_46745_(pos).setBlockState(pos, state, false) != null;
    }

    @Override @Nullable
    public CompoundTag getBlockEntityData(BlockPos pos) {
        LevelChunk c = getChunkIfLoaded(SectionPos.m_123171_(pos.m_123341_()), SectionPos.m_123171_(pos.m_123343_()));
        return c == null ? null : c.getBlockEntityData(pos);
    }

    @Override
    public void setBlockEntityData(BlockPos pos, @Nullable CompoundTag tag) {
        if (!isOutsideBuildHeight(pos.m_123342_())) m_46745_(pos).setBlockEntityData(pos, tag);
    }

    /** Height from a present chunk's heightmap (top block + 1), the min build height where no chunk is loaded. */
    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        LevelChunk c = getChunkIfLoaded(SectionPos.m_123171_(x), SectionPos.m_123171_(z));
        return c == null ? m_141937_() : c.m_5885_(type, x & 15, z & 15);
    }

    @Override
    public Holder<Biome> getUncachedNoiseBiome(int qx, int qy, int qz) {
        return chunkSource.m_8481_().m_62218_().m_203407_(qx, qy, qz, chunkSource.m_214994_().m_224579_());
    }

    // ── level parts ──────────────────────────────────────────────────────
    @Override public long m_7328_() { return seed; }

    @Override public ServerLevel m_6018_() { return this; }

    @Override public MinecraftServer m_7654_() { return server; }

    public ServerChunkCache m_7726_() { return chunkSource; }

    @Override public RegistryAccess m_9598_() { return server.m_206579_(); }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    public StructureManager m_215010_() { return structureManager; }

    public StructureTemplateManager m_215082_() { return server.m_236738_(); }

    @Override public LevelTicks<Fluid> m_183324_() { return fluidTicks; }

    @Override public LevelTicks<Block> m_183326_() { return blockTicks; }

    // ── loading and ticking state ────────────────────────────────────────
    public boolean m_8602_(int chunkX, int chunkZ, boolean add) {
        return chunkSource.updateChunkForced(new ChunkPos(chunkX, chunkZ), add);
    }

    /** True if the chunk is loaded (the stand-in keeps a chunk's entities with it). */
    public boolean m_143319_(long chunkPos) { return chunks.containsKey(chunkPos); }

    public boolean m_143340_(BlockPos pos) { return chunkSource.isEntityTicking(ChunkPos.m_151388_(pos)); }

    public boolean isPositionTickingWithEntitiesLoaded(long chunkPos) {
        LevelChunk c = chunks.get(chunkPos);
        return c != null && c.getStatus().isOrAfter(ChunkStatus.f_62326_) && chunkSource.m_143239_(chunkPos);
    }

    /** One game tick: time advances, tickets load chunks, then due block and fluid ticks run. */
    public void tick() {
        gameTime++;
        chunkSource.tick();
        blockTicks.tick(gameTime, 65536, (p, b) -> {});
        fluidTicks.tick(gameTime, 65536, fluidTickHandler != null ? fluidTickHandler : (p, f) -> {});
    }

    /** Saves the dimension's saved data. */
    public void save() { dataStorage.save(); }

    @Override public String toString() { return "ServerLevel[" + m_46472_().m_135782_() + "]"; }
}
