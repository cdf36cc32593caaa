/*
 * Builds a server level by hand instead of starting a server. It loads the mod, registers nine
 * biomes and four worldgen registries read from data, writes a small castle keep into a pack
 * folder, creates the level and installs the chunk pipeline, then reads the island from
 * IslandSampler.ACTIVE. All tests share LEVEL and IS from that static block. The keep file must be
 * on disk before the template manager is made over the pack. The tests follow the castle, a
 * village lot and the summit through chunk generation, saving and reloading of structure starts,
 * and direct placement.
 */
package com.ralveza.ancientpeaks.world;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.ralveza.ancientpeaks.site.IslandSites;
import com.ralveza.ancientpeaks.structure.AnchoredStructure;
import java.nio.file.*;
import java.util.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.nbt.*;
import net.minecraft.resources.*;
import net.minecraft.server.DataPacks;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.*;
import net.minecraft.world.level.levelgen.*;
import net.minecraft.world.level.levelgen.structure.*;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.*;
import org.junit.jupiter.api.Test;

/** The island's sites and anchored structures through the chunk pipeline, with the mod's data and a pack whose castle holds a chest and a barrel. */
class StructuresTest {
    /** Inline noise settings with the island (was WorldGenTest.SETTINGS, which now runs the server's own start). */
    static final String SETTINGS = "{\"sea_level\":63,\"default_block\":{\"Name\":\"minecraft:stone\"},\"default_fluid\":{\"Name\":\"minecraft:water\"},\"noise_router\":{\"continents\":{\"type\":\"minecraft:add\",\"argument1\":-0.5,\"argument2\":{\"type\":\"minecraft:mul\",\"argument1\":0.4,\"argument2\":{\"type\":\"minecraft:noise\",\"noise\":{\"firstOctave\":-9,\"amplitudes\":[1,1]}}}},\"final_density\":{\"type\":\"ancientpeaks:highlands\",\"continents\":{\"type\":\"minecraft:add\",\"argument1\":-0.5,\"argument2\":{\"type\":\"minecraft:mul\",\"argument1\":0.4,\"argument2\":{\"type\":\"minecraft:noise\",\"noise\":{\"firstOctave\":-9,\"amplitudes\":[1,1]}}}},\"seed_noise\":{\"firstOctave\":-4,\"amplitudes\":[1]},\"input\":{\"type\":\"minecraft:add\",\"argument1\":{\"type\":\"minecraft:y_clamped_gradient\",\"from_y\":-64,\"to_y\":128,\"from_value\":1.5,\"to_value\":-1.5},\"argument2\":{\"type\":\"minecraft:add\",\"argument1\":-0.5,\"argument2\":{\"type\":\"minecraft:mul\",\"argument1\":0.4,\"argument2\":{\"type\":\"minecraft:noise\",\"noise\":{\"firstOctave\":-9,\"amplitudes\":[1,1]}}}}}}},\"surface_rule\":{\"type\":\"minecraft:sequence\",\"sequence\":[{\"type\":\"minecraft:condition\",\"if_true\":{\"type\":\"ancientpeaks:steep_any\"},\"then_run\":{\"type\":\"minecraft:block\",\"result_state\":{\"Name\":\"minecraft:gravel\"}}},{\"type\":\"minecraft:condition\",\"if_true\":{\"type\":\"minecraft:stone_depth\"},\"then_run\":{\"type\":\"minecraft:block\",\"result_state\":{\"Name\":\"minecraft:grass_block\"}}},{\"type\":\"minecraft:condition\",\"if_true\":{\"type\":\"minecraft:stone_depth\",\"add_surface_depth\":true},\"then_run\":{\"type\":\"minecraft:block\",\"result_state\":{\"Name\":\"minecraft:dirt\"}}}]}}";
    /**
     * Parses each JSON entry of the worldgen folder with the codec and registers it under its id.
     * The TreeMap sorts the ids, so the registration order is the same on every run. A parse
     * failure throws from getOrThrow and stops the static setup.
     */
    static <T> MappedRegistry<T> reg(ResourceKey<? extends Registry<T>> key, String folder, Codec<T> codec) {
        MappedRegistry<T> r = new MappedRegistry<>(key);
        new TreeMap<>(DataPacks.of(List.of()).read("worldgen/" + folder))
                .forEach((id, json) -> r.register(ResourceKey.m_135785_(key, id), codec.parse(json).getOrThrow()));
        return r;
    }

    static final ServerLevel LEVEL;
    static final Island IS;
    static {
        // Any exception is wrapped in a RuntimeException, so a failed setup fails the class's
        // initialisation and every test with it.
        try {
            net.minecraftforge.fml.loading.ModLoader.load(net.minecraftforge.api.distmarker.Dist.DEDICATED_SERVER);
            MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.f_256952_);
            // All nine ids get whatever Biome.CODEC builds from an empty JSON object.
            for (String id : List.of("minecraft:plains", "ancientpeaks:ancient_highlands", "ancientpeaks:highland_meadow", "ancientpeaks:highland_forest",
                    "ancientpeaks:highland_plains", "ancientpeaks:highland_gorge", "ancientpeaks:highland_shore", "ancientpeaks:highland_peaks", "ancientpeaks:highland_tarn"))
                biomes.register(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(id)), Biome.CODEC.parse(new com.google.gson.JsonObject()).getOrThrow());
            Path pack = Path.of("pack");
            // The keep is 40 by 20 by 40, with a f_50652_ block at the origin, a chest at (2, 1,
            // 2) with an empty tag and a barrel at (3, 1, 2) with no tag. The loot processor
            // therefore meets a chest that has no table.
            StructureTemplate keep = new StructureTemplate(new Vec3i(40, 20, 40), List.of(
                    new StructureTemplate.StructureBlockInfo(new BlockPos(0, 0, 0), Blocks.f_50652_.m_49966_(), null),
                    new StructureTemplate.StructureBlockInfo(new BlockPos(2, 1, 2), Blocks.CHEST.m_49966_(), new CompoundTag()),
                    new StructureTemplate.StructureBlockInfo(new BlockPos(3, 1, 2), Blocks.BARREL.m_49966_(), null)), List.of());
            // This path gives the template the id ancientpeaks:castle/keep, the same name
            // SiteRulesTest passes to groupFor.
            Path f = pack.resolve("data/ancientpeaks/structures/castle/keep.nbt");
            Files.createDirectories(f.getParent());
            NbtIo.writeCompressed(keep.m_74618_(new CompoundTag()), f.toFile());
            Map<ResourceKey<? extends Registry<?>>, Registry<?>> m = new HashMap<>();
            m.put(Registries.f_256952_, biomes);
            m.put(Registries.f_257011_, reg(Registries.f_257011_, "processor_list", StructureProcessorList.CODEC));
            m.put(Registries.TEMPLATE_POOL, reg(Registries.TEMPLATE_POOL, "template_pool", StructureTemplatePool.DIRECT_CODEC));
            m.put(Registries.f_256944_, reg(Registries.f_256944_, "structure", Structure.DIRECT_CODEC));
            m.put(Registries.STRUCTURE_SET, reg(Registries.STRUCTURE_SET, "structure_set", StructureSet.DIRECT_CODEC));
            MinecraftServer server = new MinecraftServer(RegistryAccess.fromMap(m), new StructureTemplateManager(List.of(pack)), null);
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.server.ServerAboutToStartEvent(server));
            // A one-entry biome source gives plains with empty parameters, and an id missing from
            // the registry looks up as null.
            MultiNoiseBiomeSource source = MultiNoiseBiomeSource.fromJson(JsonParser.parseString("{\"biomes\":[{\"biome\":\"minecraft:plains\",\"parameters\":{}}]}").getAsJsonObject(),
                    id -> biomes.m_203636_(ResourceKey.m_135785_(Registries.f_256952_, id)).orElse(null));
            NoiseGeneratorSettings settings = NoiseGeneratorSettings.CODEC.parse(JsonParser.parseString(SETTINGS)).getOrThrow();
            // WorldGenTest.SEED is a compile-time constant, so reading it does not initialise
            // WorldGenTest or start its server.
            LEVEL = new ServerLevel(server, Level.f_46428_, new NoiseBasedChunkGenerator(source, settings),
                    RandomState.create(settings, BuiltInRegistries.registry(Registries.NOISE).asLookup(), WorldGenTest.SEED), WorldGenTest.SEED);
            server.addLevel(LEVEL);
            ChunkPipeline.install(LEVEL);
            IS = IslandSampler.ACTIVE.island();
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    static Structure structure(String id) { return LEVEL.m_9598_().m_175515_(Registries.f_256944_).m_7745_(new ResourceLocation("ancientpeaks", id)); }

    /**
     * Takes the start of the given structure from the chunk holding block (x, z), found by
     * shifting each coordinate right by 4.
     */
    static StructureStart start(String id, int x, int z) { return LEVEL.getChunkNow(x >> 4, z >> 4).getStartForStructure(structure(id)); }

    @Test
    void castleStartsFromItsOwningChunkWithLootedContainersAndLoadsBackAfterSaving() throws Exception {
        int[] a = IslandSites.castleSpot(IslandSampler.ACTIVE, IS, LEVEL.m_215082_());
        // The castle start is held by the chunk of the castle spot and not by the chunk 16 blocks
        // east, so a start belongs to one chunk.
        StructureStart s = start("castle", a[0], a[1]);
        assertNotNull(s, "no castle start at " + a[0] + "," + a[1]);
        assertNull(start("castle", a[0] + 16, a[1]));
        BoundingBox b = s.m_73601_();
        List<String> tables = new ArrayList<>();
        // Visits the box's footprint over its lowest three layers, from min y to min y + 2, which
        // covers the keep's chest at template y 1. It fetches each chunk first and collects the
        // LootTable of every block entity found.
        BlockPos.m_121940_(new BlockPos(b.m_162395_(), b.m_162396_(), b.m_162398_()), new BlockPos(b.m_162399_(), b.m_162396_() + 2, b.m_162401_())).forEach(p -> {
            LEVEL.getChunkNow(p.m_123341_() >> 4, p.m_123343_() >> 4);
            CompoundTag t = LEVEL.getBlockEntityData(p);
            if (t != null) tables.add(t.m_128461_("LootTable"));
        });
        // The keep's chest arrived with an empty tag, so finding the guard table shows the
        // castle's loot rule ran while the chunks were generated.
        assertTrue(tables.contains("ancientpeaks:chests/logres_guard"), tables.toString());
        Path file = Path.of("world/structures.dat");
        ChunkGeneratorStructureState.save(LEVEL, file);
        // The second level reuses the server, generator, random state and seed of LEVEL, so only
        // the loaded structures.dat can bring the castle start back.
        ServerLevel again = new ServerLevel(LEVEL.m_7654_(), Level.f_46428_, LEVEL.m_7726_().m_8481_(), LEVEL.m_7726_().m_214994_(), LEVEL.m_7328_());
        ChunkGeneratorStructureState.load(again, file);
        ChunkAccess c = again.getChunkNow(a[0] >> 4, a[1] >> 4);
        ChunkGeneratorStructureState.createStructures(again, c);
        var ctx = new StructurePieceSerializationContext(LEVEL.m_9598_(), LEVEL.m_215082_());
        // Equal serialised tags for the chunk mean the reloaded castle start matches the one
        // generated first.
        assertEquals(s.createTag(ctx, c.m_7697_()), c.getStartForStructure(structure("castle")).createTag(ctx, c.m_7697_()));
    }

    @Test
    void villageLotIsPlacedOnLevelledGround() {
        // Takes the first lot of the layout for the level's seed.
        IslandSites.Lot lot = IslandSites.villageLayout(LEVEL.m_7328_(), IslandSampler.ACTIVE, IS, LEVEL.m_215082_()).get(0);
        StructureStart s = start("village", lot.x(), lot.z());
        assertNotNull(s);
        BoundingBox b = s.getPieces().get(0).m_73547_();
        int lo = 999, hi = -999;
        // Only the inner columns of the piece's box are measured, since the loops skip both the
        // min and max x and z.
        for (int x = b.m_162395_() + 1; x < b.m_162399_(); x++) for (int z = b.m_162398_() + 1; z < b.m_162401_(); z++) {
            int y = LEVEL.m_6924_(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
            lo = Math.min(lo, y); hi = Math.max(hi, y);
        }
        // The ground under the lot may differ in height by at most one block.
        assertTrue(hi - lo <= 1, "ground under the lot spans " + lo + ".." + hi);
        // At least one of the two opposite bottom corners of the box must hold a f_50652_ block.
        assertTrue(LEVEL.m_8055_(new BlockPos(b.m_162395_(), b.m_162396_(), b.m_162398_())).m_60713_(Blocks.f_50652_) || LEVEL.m_8055_(new BlockPos(b.m_162399_(), b.m_162396_(), b.m_162401_())).m_60713_(Blocks.f_50652_));
    }

    @Test
    void summitHasItsPedestalAndBuildSummitAndPlaceNowPlaceIntoTheLevel() {
        int[] m = IS.anchor("meadow_plateau");
        StructureStart s = start("summit", m[0], m[1]);
        assertNotNull(s);
        // The summit's first piece must contain the meadow plateau anchor at the box's own min y.
        assertTrue(s.getPieces().get(0).m_73547_().m_71051_(new BlockPos(m[0], s.getPieces().get(0).m_73547_().m_162396_(), m[1])));
        BlockPos p = IslandSites.buildSummit(LEVEL, IS);
        assertTrue(LEVEL.m_8055_(p).m_60713_(Blocks.f_50652_));
        BlockPos near = new BlockPos(IS.cx + 3, 0, IS.cz + 5);
        // Places the companion 3 east and 5 south of the island centre.
        AnchoredStructure.placeNow(LEVEL, new ResourceLocation("ancientpeaks", "modular/gateway_companion"), near);
        ChunkPos cp = new ChunkPos(near);
        long n = 0;
        // Counts f_50652_ blocks in a 17 by 17 square reaching 8 blocks either way from cp's
        // m_45604_ and m_45605_ coordinates, over y 0 to 319. That is 289 columns per layer.
        for (int y = 0; y < 320; y++) for (int i = 0; i < 289; i++)
            if (LEVEL.m_8055_(new BlockPos(cp.m_45604_() - 8 + i % 17, y, cp.m_45605_() - 8 + i / 17)).m_60713_(Blocks.f_50652_)) n++;
        assertEquals(4, n, "the companion's four corner blocks around the chunk's corner");
    }
}
