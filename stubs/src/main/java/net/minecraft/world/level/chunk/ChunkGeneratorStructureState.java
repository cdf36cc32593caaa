/* Stand-in for Minecraft's structure generation state (host, not rebuilt here): decides structure starts per chunk
   from the structure sets (also for chunks not made yet, as the host does for the 8 chunks around one, kept until
   the chunk is made), records references, and places the pieces that touch a chunk. Also keeps the starts with the
   world (save/load): a saved chunk gets its saved starts back instead of new ones. */
package net.minecraft.world.level.chunk;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public final class ChunkGeneratorStructureState {
    /** Starts worked out (or loaded) for chunks the level has not made yet, by level and packed chunk pos. */
    private static final Map<ServerLevel, Map<Long, Map<Structure, StructureStart>>> PENDING = new WeakHashMap<>();

    private ChunkGeneratorStructureState() {
    }

    /** STRUCTURE_STARTS: the starts whose structure set picks this chunk (or the saved ones, after a restart). */
    public static void createStructures(ServerLevel level, ChunkAccess chunk) {
        Map<Structure, StructureStart> starts = pending(level).remove(chunk.m_7697_().m_45588_());
        if (starts == null) starts = starts(level, chunk.m_7697_());
        starts.forEach(chunk::setStartForStructure);
    }

    private static Map<Structure, StructureStart> starts(ServerLevel level, ChunkPos cp) {
        Map<Structure, StructureStart> out = new LinkedHashMap<>();
        RegistryAccess reg = level.m_9598_();
        Registry<Structure> structures = reg.m_175515_(Registries.f_256944_);
        ChunkGenerator gen = level.m_7726_().m_8481_();
        for (StructureSet set : reg.m_175515_(Registries.STRUCTURE_SET)) {
            if (!set.placement().isStructureChunk(level.m_7328_(), cp)) continue;
            for (StructureSet.StructureSelectionEntry e : set.structures()) {
                Structure s = structures.m_7745_(e.structure());
                if (s == null || out.containsKey(s)) continue;
                StructureStart start = s.m_226596_(reg, gen, gen.m_62218_(), level.m_7726_().m_214994_(),
                        level.m_215082_(), level.m_7328_(), cp, 0, level, s.m_226559_()::m_203333_);
                if (start.m_73603_()) { out.put(s, start); break; }
            }
        }
        return out;
    }

    /** STRUCTURE_REFERENCES: references to the starts (within 8 chunks) whose box touches this chunk. */
    public static void createReferences(ServerLevel level, ChunkAccess chunk) {
        ChunkPos cp = chunk.m_7697_();
        for (int dx = -8; dx <= 8; dx++)
            for (int dz = -8; dz <= 8; dz++) {
                ChunkPos p = new ChunkPos(cp.f_45578_ + dx, cp.f_45579_ + dz);
                ChunkAccess c = level.getChunkIfLoaded(p.f_45578_, p.f_45579_);
                Map<Structure, StructureStart> starts = c != null && c.getStatus().isOrAfter(ChunkStatus.STRUCTURE_STARTS)
                        ? c.getAllStarts() : pending(level).computeIfAbsent(p.m_45588_(), k -> starts(level, p));
                starts.forEach((s, st) -> {
                    if (st.m_73603_() && st.m_73601_().intersects(cp.m_45604_(), cp.m_45605_(), cp.m_45608_(), cp.m_45609_()))
                        chunk.addReferenceForStructure(s, p.m_45588_());
                });
            }
    }

    /** Decoration, before biome features: the pieces of every referenced start that fall in this chunk, by step. */
    public static void placeStructures(WorldGenRegion region, ChunkAccess chunk, StructureManager structures) {
        ServerLevel level = region.m_6018_();
        ChunkPos cp = chunk.m_7697_();
        BoundingBox box = new BoundingBox(cp.m_45604_(), level.m_141937_(), cp.m_45605_(), cp.m_45608_(),
                level.m_151558_(), cp.m_45609_());
        List<Structure> referenced = new ArrayList<>(chunk.getAllReferences().keySet());
        referenced.sort(Comparator.comparing(Structure::step));
        RandomSource random = RandomSource.create(level.m_7328_() ^ cp.m_45588_());
        for (Structure s : referenced)
            for (StructureStart start : structures.startsForStructure(cp, s))
                start.m_226850_(region, structures, level.m_7726_().m_8481_(), random, box, cp);
    }

    private static Map<Long, Map<Structure, StructureStart>> pending(ServerLevel level) {
        synchronized (PENDING) { return PENDING.computeIfAbsent(level, l -> new ConcurrentHashMap<>()); }
    }

    private static StructurePieceSerializationContext context(ServerLevel level) {
        return new StructurePieceSerializationContext(level.m_9598_(), level.m_215082_());
    }

    /** Writes the starts of every made chunk (and those worked out for chunks not made yet) to file. */
    public static void save(ServerLevel level, Path file) throws IOException {
        Map<Long, Map<Structure, StructureStart>> all = new LinkedHashMap<>(pending(level));
        for (LevelChunk c : level.getLoadedChunks()) all.put(c.m_7697_().m_45588_(), c.getAllStarts());
        ListTag list = new ListTag();
        all.forEach((pos, starts) -> starts.values().forEach(st -> {
            if (st.m_73603_()) list.add(st.createTag(context(level), new ChunkPos(pos)));
        }));
        CompoundTag root = new CompoundTag();
        root.m_128365_("starts", list);
        Files.createDirectories(file.toAbsolutePath().getParent());
        NbtIo.writeCompressed(root, file.toFile());
    }

    /** Reads what save wrote; each start goes to its chunk when that chunk is made. Call before chunks are made. */
    public static void load(ServerLevel level, Path file) throws IOException {
        if (!Files.isRegularFile(file)) return;
        ListTag list = NbtIo.readCompressed(file.toFile()).m_128437_("starts", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            StructureStart st = StructureStart.loadStaticStart(context(level), t, level.m_7328_());
            if (st.m_73603_()) pending(level).computeIfAbsent(ChunkPos.m_45589_(t.m_128451_("ChunkX"), t.m_128451_("ChunkZ")),
                    k -> new LinkedHashMap<>()).put(st.getStructure(), st);
        }
    }
}
