package com.ralveza.ancientpeaks.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralveza.ancientpeaks.AncientPeaks;
import com.ralveza.ancientpeaks.Gateways;
import com.ralveza.ancientpeaks.world.HighlandsAccess;
import com.ralveza.ancientpeaks.world.Island;
import com.ralveza.ancientpeaks.world.IslandSampler;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

/** A jigsaw structure pinned to a named island anchor, or — for the {@code gateway}
 *  and {@code chunk} anchors — to the chunk being generated. One start from that
 *  point ({@code size} deep), kept within {@code max_distance_from_center}.
 *  It is skipped entirely when {@code yield_to_lore} is set and Lore-Loader is present. */
public class AnchoredStructure extends Structure {
    /**
     * Out-of-range size or max_distance_from_center fails decoding rather than being clamped.
     * Offset defaults to the origin and yield_to_lore to false.
     */
    public static final Codec<AnchoredStructure> CODEC = RecordCodecBuilder.create(i -> i.group(
            m_226567_(i),
            StructureTemplatePool.f_210555_.fieldOf("start_pool").forGetter(s -> s.startPool),
            Codec.intRange(1, 20).optionalFieldOf("size", 1).forGetter(s -> s.size),
            Codec.STRING.fieldOf("anchor").forGetter(s -> s.anchor),
            BlockPos.f_121852_.optionalFieldOf("offset", BlockPos.f_121853_).forGetter(s -> s.offset),
            Codec.intRange(1, 128).optionalFieldOf("max_distance_from_center", 80).forGetter(s -> s.maxDist),
            Codec.BOOL.optionalFieldOf("yield_to_lore", false).forGetter(s -> s.yieldToLore)
    ).apply(i, AnchoredStructure::new));

    /** Set around {@link #placeNow} so generation skips the gateway gates (the
     *  gateway toggle and the biome check). */
    static final ThreadLocal<Boolean> MANUAL = ThreadLocal.withInitial(() -> false);

    final Holder<StructureTemplatePool> startPool;
    final int size;
    final int maxDist;
    final String anchor;
    final BlockPos offset;
    final boolean yieldToLore;

    public AnchoredStructure(StructureSettings settings, Holder<StructureTemplatePool> startPool, int size,
                             String anchor, BlockPos offset, int maxDist, boolean yieldToLore) {
        super(settings);
        this.startPool = startPool;
        this.size = size;
        this.anchor = anchor;
        this.offset = offset;
        this.maxDist = maxDist;
        this.yieldToLore = yieldToLore;
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
        /* Defer to Lore-Loader when it is present and the flag is set. */
        if (yieldToLore && AncientPeaks.loreLoaded()) return Optional.empty();

        ChunkPos cp = ctx.f_226628_();

        int x, z;
        // Only these two strings select the chunk path. Any other string is taken as an island
        // anchor name.
        if (anchor.equals("gateway") || anchor.equals("chunk")) {
            /* Gateway and chunk anchors start at this chunk's corner plus the offset. Outside
             * manual placement they also need gateways to be enabled. */
            if (!MANUAL.get() && !Gateways.enabled()) return Optional.empty();
            x = cp.m_45604_() + offset.m_123341_();
            z = cp.m_45605_() + offset.m_123343_();

            /* Outside manual placement, a gateway also needs the biome at the chunk corner's
             * generated surface height to be one this structure allows. */
            if (!MANUAL.get() && anchor.equals("gateway")) {
                int surfaceY = ctx.f_226622_().m_223235_(cp.m_45604_(), cp.m_45605_(),
                        Heightmap.Types.WORLD_SURFACE_WG,
                        ctx.f_226629_(), ctx.f_226624_());
                // The >> 2 puts block coordinates on the 4-block biome grid, e.g. block 35 gives
                // 8. The arithmetic shift rounds negatives down, so -1 gives -1.
                Holder<Biome> here = ctx.f_226623_().m_203407_(cp.m_45604_() >> 2, surfaceY >> 2, cp.m_45605_() >> 2, ctx.f_226624_().m_224579_());
                if (!m_226559_().m_203333_(here)) return Optional.empty();
            }
        } else {
            /* A pass pinned to its own island anchor. Needs the island sampler; uses the island
             * of this chunk's sector, and only from the chunk owning the anchor. */
            IslandSampler s = ((HighlandsAccess) (Object) ctx.f_226624_()).ancientpeaks$sampler();
            // Without a sampler there are no islands to anchor to, so no start is made.
            if (s == null) return Optional.empty();
            // floorDiv keeps negative chunks in the lower sector: -1 gives sector -1, where plain
            // division would give 0 and merge two sectors.
            int sx = Math.floorDiv(cp.m_151390_(), IslandSampler.SECTOR);
            int sz = Math.floorDiv(cp.m_151393_(), IslandSampler.SECTOR);
            Island isl = s.islandInSector(sx, sz);
            if (isl == null) return Optional.empty();
            int[] a = isl.anchor(anchor);
            if (a == null) return Optional.empty();
            x = a[0] + offset.m_123341_();
            z = a[1] + offset.m_123343_();
            /* Only from the chunk that owns the pinned point — else the same island roll could place
             * the structure from several of that island's chunks. */
            if (SectionPos.m_123171_(x) != cp.f_45578_ || SectionPos.m_123171_(z) != cp.f_45579_) return Optional.empty();
        }

        // Only x and z carry the anchor. The start's y is the offset's own y, used together with
        // the WORLD_SURFACE_WG heightmap.
        return JigsawPlacement.m_227238_(ctx, startPool, Optional.empty(), size,
                new BlockPos(x, offset.m_123342_(), z),
                false, Optional.of(Heightmap.Types.WORLD_SURFACE_WG), maxDist);
    }

    @Override public StructureType<?> m_213658_() { return AncientPeaks.ANCHORED.get(); }

    /** On-demand: generates the named structure from the chunk containing {@code near},
     *  skipping the gateway gates, and places its pieces in every chunk its bounding box
     *  covers. Logs a warning and does nothing when no spot is found. */
    public static void placeNow(ServerLevel level, ResourceLocation structureId, BlockPos near) {
        Structure structure = level.m_9598_().m_175515_(Registries.f_256944_).m_7745_(structureId);
        // An unknown id returns silently, unlike the no-spot case below, which logs.
        if (structure == null) return;
        ChunkGenerator gen = level.m_7726_().m_8481_();
        // Cleared in finally so a failing generation cannot leave this thread skipping the gateway
        // gates for every later start it builds.
        MANUAL.set(true);
        StructureStart start;
        try {
            start = structure.m_226596_(level.m_9598_(), gen, gen.m_62218_(),
                    level.m_7726_().m_214994_(), level.m_215082_(), level.m_7328_(),
                    new ChunkPos(near), 0, level, b -> true);
        } finally {
            MANUAL.set(false);
        }
        if (!start.m_73603_()) {
            AncientPeaks.LOGGER.warn("Structure {} found no spot near {}", structureId, near);
            return;
        }
        BoundingBox bb = start.m_73601_();
        // Pieces are placed one chunk at a time. Each chunk gets a box covering its columns over
        // the level's full height, and together the chunks span the start's bounding box.
        ChunkPos a = new ChunkPos(SectionPos.m_123171_(bb.m_162395_()), SectionPos.m_123171_(bb.m_162398_()));
        ChunkPos b = new ChunkPos(SectionPos.m_123171_(bb.m_162399_()), SectionPos.m_123171_(bb.m_162401_()));
        ChunkPos.m_45599_(a, b).forEach(cp -> start.m_226850_(level, level.m_215010_(), gen,
                level.m_213780_(), new BoundingBox(cp.m_45604_(), level.m_141937_(), cp.m_45605_(),
                        cp.m_45608_(), level.m_151558_(), cp.m_45609_()), cp));
        AncientPeaks.LOGGER.info("Placed {} at {}", structureId, bb.m_162394_());
    }
}
