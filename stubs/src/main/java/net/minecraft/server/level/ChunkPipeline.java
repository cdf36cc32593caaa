/* Stand-in for Minecraft's chunk status pipeline (ChunkStatus steps run by ChunkMap; host, not rebuilt here): a new
   chunk goes through structure starts, structure references, biomes, noise, surface and carvers; it is decorated over a
   3x3 WorldGenRegion once its neighbours have reached the carvers, and is full once every neighbour is decorated (as
   the host's light step waits for them). Chunks asked for while generating stop at the carvers (the recursion ends). */
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class ChunkPipeline {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private int depth;

    private ChunkPipeline(ServerLevel level) {
        this.level = level;
        this.generator = level.m_7726_().m_8481_();
        this.randomState = level.m_7726_().m_214994_();
    }

    /** Makes {@code level} generate its chunks on demand, decorate them, and run fluid ticks. */
    public static void install(ServerLevel level) {
        ChunkPipeline p = new ChunkPipeline(level);
        level.generator = (l, c) -> p.generate(c);
        level.fluidTickHandler = (pos, f) -> f.tick(level, pos);
        p.generator.setDecorator(ChunkPipeline::decorate);
    }

    private synchronized void generate(ChunkAccess chunk) {
        if (!chunk.getStatus().isOrAfter(ChunkStatus.CARVERS)) toCarvers(chunk);
        if (depth > 0 || chunk.getStatus().isOrAfter(ChunkStatus.FULL)) return;
        depth++;
        try {
            ChunkPos cp = chunk.m_7697_();
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) decorate(level.getChunkNow(cp.f_45578_ + dx, cp.f_45579_ + dz));
        } finally {
            depth--;
        }
        chunk.setStatus(ChunkStatus.FULL);
    }

    /** FEATURES: the chunk's 3x3 neighbourhood is made up to the carvers, then the chunk is decorated. */
    private void decorate(ChunkAccess chunk) {
        if (chunk.getStatus().isOrAfter(ChunkStatus.FEATURES)) return;
        ChunkPos cp = chunk.m_7697_();
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) level.getChunkNow(cp.f_45578_ + dx, cp.f_45579_ + dz);
        WorldGenRegion region = new WorldGenRegion(level, chunk);
        chunk.setStatus(ChunkStatus.FEATURES);
        generator.applyBiomeDecoration(region, chunk, level.m_215010_().forWorldGenRegion(region));
    }

    private void toCarvers(ChunkAccess chunk) {
        ChunkGeneratorStructureState.createStructures(level, chunk);
        chunk.setStatus(ChunkStatus.STRUCTURE_STARTS);
        ChunkGeneratorStructureState.createReferences(level, chunk);
        chunk.setStatus(ChunkStatus.STRUCTURE_REFERENCES);
        NoiseChunk noise = NoiseChunk.forChunk(randomState, chunk.m_7697_());
        fillBiomes(chunk, noise.climateSampler());
        chunk.setStatus(ChunkStatus.BIOMES);
        if (generator instanceof NoiseBasedChunkGenerator g) {
            fillNoise(chunk, noise, g);
            chunk.setStatus(ChunkStatus.NOISE);
            buildSurface(chunk, g);
            chunk.setStatus(ChunkStatus.SURFACE);
            WorldGenRegion region = new WorldGenRegion(level, chunk);
            g.applyCarvers(region, level.m_7328_(), randomState, new BiomeManager(),
                    level.m_215010_().forWorldGenRegion(region), chunk, GenerationStep.Carving.AIR);
        }
        chunk.setStatus(ChunkStatus.CARVERS);
    }

    /** BIOMES: each quart of the chunk from the biome source, through the chunk's climate sampler. */
    private void fillBiomes(ChunkAccess chunk, Climate.Sampler sampler) {
        BiomeSource source = generator.m_62218_();
        ChunkPos cp = chunk.m_7697_();
        for (int qx = cp.f_45578_ << 2; qx < (cp.f_45578_ + 1) << 2; qx++)
            for (int qz = cp.f_45579_ << 2; qz < (cp.f_45579_ + 1) << 2; qz++)
                for (int qy = chunk.m_141937_() >> 2; qy < chunk.m_151558_() >> 2; qy++)
                    chunk.setNoiseBiome(qx, qy, qz, source.m_203407_(qx, qy, qz, sampler));
    }

    /** NOISE: the router's final density down each column (solid above 0, fluid below sea level, air above). */
    private static void fillNoise(ChunkAccess chunk, NoiseChunk noise, NoiseBasedChunkGenerator g) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = chunk.m_7697_().m_45604_(); x <= chunk.m_7697_().m_45608_(); x++)
            for (int z = chunk.m_7697_().m_45605_(); z <= chunk.m_7697_().m_45609_(); z++) {
                double[] d = noise.fillColumn(x, z);
                for (int i = 0; i < d.length; i++) {
                    int y = noise.minY() + i;
                    BlockState s = g.noiseState(d[i], y);
                    if (!s.m_60795_() && !chunk.isOutsideBuildHeight(y)) chunk.setBlockState(p.m_122178_(x, y, z), s, false);
                }
            }
    }

    /** SURFACE: the settings' surface rule down each column, over the heightmaps the noise left. */
    private static void buildSurface(ChunkAccess chunk, NoiseBasedChunkGenerator g) {
        SurfaceRules.Context ctx = new SurfaceRules.Context(chunk, chunk.m_141937_(), chunk.m_151558_());
        SurfaceRules.SurfaceRule rule = g.generatorSettings().surfaceRule().apply(ctx);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        BlockState stone = g.generatorSettings().defaultBlock();
        for (int x = chunk.m_7697_().m_45604_(); x <= chunk.m_7697_().m_45608_(); x++)
            for (int z = chunk.m_7697_().m_45605_(); z <= chunk.m_7697_().m_45609_(); z++) {
                int cx = x, cz = z;
                SurfaceRules.applyToColumn(rule, ctx, x, z, new SurfaceRules.BlockColumn() {
                    @Override public BlockState getBlock(int y) { return chunk.m_8055_(p.m_122178_(cx, y, cz)); }
                    @Override public void setBlock(int y, BlockState s) { chunk.setBlockState(p.m_122178_(cx, y, cz), s, false); }
                }, stone);
            }
    }

    /** The decoration step: structure pieces, then each step's placed features of the chunk's biomes (ids in data;
        ids no data defines are skipped, as the stand-in has no vanilla features), each from its own seed. */
    private static void decorate(ChunkGenerator generator, WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
        if (level instanceof WorldGenRegion region) ChunkGeneratorStructureState.placeStructures(region, chunk, structures);
        ChunkPos cp = chunk.m_7697_();
        Set<Biome> biomes = new LinkedHashSet<>();
        for (int qx = cp.f_45578_ << 2; qx < (cp.f_45578_ + 1) << 2; qx++)
            for (int qz = cp.f_45579_ << 2; qz < (cp.f_45579_ + 1) << 2; qz++)
                for (int qy = chunk.m_141937_() >> 2; qy < chunk.m_151558_() >> 2; qy++) {
                    Holder<Biome> b = chunk.getNoiseBiome(qx, qy, qz);
                    if (b != null) biomes.add(b.m_203334_());
                }
        Registry<PlacedFeature> placed = level.m_9598_().m_175515_(Registries.PLACED_FEATURE);
        WorldgenRandom random = new WorldgenRandom(new XoroshiroRandomSource(0L));
        long decorationSeed = random.setDecorationSeed(level.m_7328_(), cp.m_45604_(), cp.m_45605_());
        BlockPos origin = new BlockPos(cp.m_45604_(), chunk.m_141937_(), cp.m_45605_());
        for (int step = 0; step < GenerationStep.Decoration.values().length; step++) {
            Set<String> ids = new LinkedHashSet<>();
            for (Biome b : biomes) if (step < b.features().size()) ids.addAll(b.features().get(step));
            int index = 0;
            for (String id : ids) {
                PlacedFeature f = id.startsWith("#") ? null : placed.m_7745_(ResourceLocation.m_135820_(id));
                if (f == null) continue;
                random.setFeatureSeed(decorationSeed, index++, step);
                f.place(level, random, origin);
            }
        }
    }
}
