/* Stand-in for Minecraft's Structure (host, not rebuilt here): a structure kind's settings (allowed biomes, generation step, terrain adaptation) and the generation of one start in one chunk: find a point (the structure's own findGenerationPoint), check the biome there, build the pieces. */
package net.minecraft.world.level.levelgen.structure;

import java.util.*;
import java.util.function.*;

import com.mojang.serialization.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.*;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.*;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    public static final Codec<Structure> DIRECT_CODEC = BuiltInRegistries.registry(Registries.f_256938_).byNameCodec()
            .dispatch("type", Structure::m_213658_, StructureType::m_226884_);

    private static final Codec<GenerationStep.Decoration> STEP = Codec.STRING.comapFlatMap(s -> {
        try { return DataResult.success(GenerationStep.Decoration.valueOf(s.toUpperCase(Locale.ROOT))); }
        catch (IllegalArgumentException e) { return DataResult.error("Unknown generation step: " + s); }
    }, d -> d.name().toLowerCase(Locale.ROOT));

    /** "biomes" ("#tag", id or list), "step" (default surface_structures), "terrain_adaptation" (default none); "spawn_overrides" is accepted and not used. */
    public record StructureSettings(HolderSet<Biome> biomes, GenerationStep.Decoration step, String terrainAdaptation) {
        /**
         * terrain_adaptation is read as any string with no check, unlike Minecraft, which only
         * accepts the names of its terrain adjustments.
         */
        public static final MapCodec<StructureSettings> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                StructureBiomes.CODEC.fieldOf("biomes").forGetter(StructureSettings::biomes),
                STEP.optionalFieldOf("step", GenerationStep.Decoration.SURFACE_STRUCTURES).forGetter(StructureSettings::step),
                Codec.STRING.optionalFieldOf("terrain_adaptation", "none").forGetter(StructureSettings::terrainAdaptation)
        ).apply(i, StructureSettings::new));
    }

    /** What findGenerationPoint sees for one chunk. */
    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator f_226622_, BiomeSource f_226623_,
                                    RandomState f_226624_, StructureTemplateManager f_226625_, RandomSource random,
                                    long f_226627_, ChunkPos f_226628_, LevelHeightAccessor f_226629_,
                                    Predicate<Holder<Biome>> validBiome) {
        public GenerationContext(RegistryAccess reg, ChunkGenerator gen, BiomeSource biomes, RandomState rs,
                                 StructureTemplateManager tm, long seed, ChunkPos pos, LevelHeightAccessor height,
                                 Predicate<Holder<Biome>> validBiome) {
            this(reg, gen, biomes, rs, tm, makeRandom(seed, pos), seed, pos, height, validBiome);
        }

        /**
         * Minecraft gives the context a WorldgenRandom seeded with the large-feature seed for this
         * chunk, so the draws here differ from the game's.
         */
        private static RandomSource makeRandom(long seed, ChunkPos pos) {
            return RandomSource.create(seed ^ pos.f_45578_ * 341873128712L ^ pos.f_45579_ * 132897987541L);
        }
    }

    /** A start position and the deferred building of its pieces. */
    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
        public StructurePiecesBuilder getPiecesBuilder() {
            StructurePiecesBuilder b = new StructurePiecesBuilder();
            generator.accept(b);
            return b;
        }
    }

    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) { this.settings = settings; }

    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> m_226567_(RecordCodecBuilder.Instance<S> instance) {
        return StructureSettings.CODEC.forGetter(s -> s.settings);
    }

    public HolderSet<Biome> m_226559_() { return settings.biomes(); }

    public GenerationStep.Decoration step() { return settings.step(); }

    public StructureSettings settings() { return settings; }

    /** Generates this structure's start for one chunk; INVALID_START when there is none there. */
    public StructureStart m_226596_(RegistryAccess reg, ChunkGenerator gen, BiomeSource biomes, RandomState rs,
                                    StructureTemplateManager tm, long seed, ChunkPos pos, int refs,
                                    LevelHeightAccessor height, Predicate<Holder<Biome>> validBiome) {
        GenerationContext ctx = new GenerationContext(reg, gen, biomes, rs, tm, seed, pos, height, validBiome);
        Optional<GenerationStub> stub = m_262864_(ctx);
        if (stub.isPresent()) {
            StructureStart start = new StructureStart(this, pos, refs, stub.get().getPiecesBuilder().build());
            if (start.m_73603_()) return start;
        }
        return StructureStart.INVALID_START;
    }

    /** findGenerationPoint, kept only when the biome at the stub's position passes the context's check. */
    public Optional<GenerationStub> m_262864_(GenerationContext ctx) {
        return m_214086_(ctx).filter(stub -> {
            BlockPos p = stub.position();
            return ctx.validBiome().test(ctx.f_226623_().m_203407_(p.m_123341_() >> 2, p.m_123342_() >> 2,
                    p.m_123343_() >> 2, ctx.f_226624_().m_224579_()));
        });
    }

    protected abstract Optional<GenerationStub> m_214086_(GenerationContext ctx);

    public abstract StructureType<?> m_213658_();
}
