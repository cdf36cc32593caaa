/* Stand-in for Minecraft's StructureManager (host, not rebuilt here): finds structure starts around a position
   through the chunks' structure references and starts. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final LevelAccessor level;

    public StructureManager(LevelAccessor level) { this.level = level; }

    public StructureManager forWorldGenRegion(WorldGenRegion region) { return new StructureManager(region); }

    public LevelAccessor level() { return level; }

    /** Valid starts of the structure referenced from the chunk (only chunks already present are read). */
    public List<StructureStart> startsForStructure(ChunkPos chunk, Structure structure) {
        List<StructureStart> out = new ArrayList<>();
        ChunkAccess c = level.m_6522_(chunk.f_45578_, chunk.f_45579_, ChunkStatus.EMPTY, false);
        if (c == null) return out;
        for (long ref : c.getReferencesForStructure(structure)) {
            ChunkAccess sc = level.m_6522_(ChunkPos.m_45592_(ref), ChunkPos.m_45602_(ref), ChunkStatus.EMPTY, false);
            StructureStart s = sc == null ? null : sc.getStartForStructure(structure);
            if (s != null && s.m_73603_() && !out.contains(s)) out.add(s);
        }
        return out;
    }

    private List<StructureStart> startsAt(BlockPos pos, Structure structure) {
        return startsForStructure(new ChunkPos(SectionPos.m_123171_(pos.m_123341_()), SectionPos.m_123171_(pos.m_123343_())), structure);
    }

    /** The start whose bounding box holds pos, else INVALID_START. */
    public StructureStart m_220494_(BlockPos pos, Structure structure) {
        for (StructureStart s : startsAt(pos, structure)) if (s.m_73601_().m_71051_(pos)) return s;
        return StructureStart.INVALID_START;
    }

    /** The start one of whose pieces holds pos, else INVALID_START. */
    public StructureStart m_220524_(BlockPos pos, Structure structure) {
        for (StructureStart s : startsAt(pos, structure)) {
            if (!s.m_73601_().m_71051_(pos)) continue;
            for (StructurePiece p : s.getPieces()) if (p.m_73547_().m_71051_(pos)) return s;
        }
        return StructureStart.INVALID_START;
    }
}
