/* Stand-in for Minecraft's StructureStart (host, not rebuilt here): a generated structure in one start chunk, its pieces and their box; places the pieces that meet a chunk's box, and saves to / loads from a tag {id, ChunkX, ChunkZ, references, Children}. */
package net.minecraft.world.level.levelgen.structure;

import java.util.*;

import org.jetbrains.annotations.Nullable;
import org.slf4j.*;

import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.nbt.*;
import net.minecraft.resources.*;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.*;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class StructureStart {
    private static final Logger LOGGER = LoggerFactory.getLogger("StructureStart");
    public static final String INVALID_START_ID = "INVALID";
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0, List.of());

    @Nullable private final Structure structure;
    private final ChunkPos chunkPos;
    private int references;
    private final List<StructurePiece> pieces;
    @Nullable private volatile BoundingBox cachedBox;

    public StructureStart(@Nullable Structure structure, ChunkPos chunkPos, int references, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieces = List.copyOf(pieces);
    }

    /** Box around all pieces (a single block at the origin when there are none). */
    public BoundingBox m_73601_() {
        // With no pieces this stub returns a one-block box at the origin, whereas vanilla throws
        // when asked for the box of a start without pieces.
        BoundingBox b = cachedBox;
        if (b == null) {
            b = StructurePiece.encapsulate(pieces.stream().map(StructurePiece::m_73547_).toList());
            if (b == null) b = new BoundingBox(0, 0, 0, 0, 0, 0);
            cachedBox = b;
        }
        return b;
    }

    public boolean m_73603_() { return !pieces.isEmpty(); }

    /** Places every piece whose box meets the given (chunk) box, clipped to it. */
    public void m_226850_(WorldGenLevel level, StructureManager sm, ChunkGenerator gen, RandomSource random,
                          BoundingBox box, ChunkPos chunk) {
        if (pieces.isEmpty()) return;
        BoundingBox all = m_73601_();
        BlockPos c = all.m_162394_();
        // Vanilla takes the pivot from the first piece's box; this stub uses the box around all
        // pieces, which gives a different pivot whenever there is more than one piece.
        BlockPos pivot = new BlockPos(c.m_123341_(), all.m_162396_(), c.m_123343_());
        // Unlike vanilla, no after-place step of the structure runs once the pieces are placed.
        for (StructurePiece p : pieces)
            if (p.intersects(box)) p.m_213694_(level, sm, gen, random, box, chunk, pivot);
    }

    @Nullable public Structure getStructure() { return structure; }

    public List<StructurePiece> getPieces() { return pieces; }

    public CompoundTag createTag(StructurePieceSerializationContext ctx, ChunkPos pos) {
        CompoundTag tag = new CompoundTag();
        Optional<ResourceLocation> id = structure == null ? Optional.empty() : structureId(ctx.registryAccess(), structure);
        if (!m_73603_() || id.isEmpty()) { tag.m_128359_("id", INVALID_START_ID); return tag; }
        tag.m_128359_("id", id.get().toString());
        tag.m_128405_("ChunkX", pos.f_45578_);
        tag.m_128405_("ChunkZ", pos.f_45579_);
        tag.m_128405_("references", references);
        ListTag children = new ListTag();
        for (StructurePiece p : pieces) children.add(p.createTag(ctx));
        tag.m_128365_("Children", children);
        return tag;
    }

    /** Rebuilds a saved start (pieces through their piece types); INVALID_START when it cannot be. */
    public static StructureStart loadStaticStart(StructurePieceSerializationContext ctx, CompoundTag tag, long seed) {
        String id = tag.m_128461_("id");
        if (id.isEmpty() || id.equals(INVALID_START_ID)) return INVALID_START;
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        Structure s = rl == null ? null : structures(ctx.registryAccess()).m_7745_(rl);
        if (s == null) { LOGGER.error("Unknown structure id: {}", id); return INVALID_START; }
        List<StructurePiece> pieces = new ArrayList<>();
        ListTag children = tag.m_128437_("Children", 10);
        for (int i = 0; i < children.size(); i++) {
            StructurePiece p = StructurePiece.load(ctx, children.m_128728_(i));
            if (p != null) pieces.add(p);
        }
        return new StructureStart(s, new ChunkPos(tag.m_128451_("ChunkX"), tag.m_128451_("ChunkZ")),
                tag.m_128451_("references"), pieces);
    }

    private static Registry<Structure> structures(RegistryAccess reg) { return reg.m_175515_(Registries.f_256944_); }

    static Optional<ResourceLocation> structureId(RegistryAccess reg, Structure s) {
        Registry<Structure> r = structures(reg);
        MappedRegistry<Structure> m = r instanceof MappedRegistry<Structure> mr ? mr : BuiltInRegistries.registry(Registries.f_256944_);
        return m.getResourceKey(s).map(ResourceKey::m_135782_);
    }

    @Override public String toString() {
        return m_73603_() ? "StructureStart[" + chunkPos + ", " + pieces.size() + " pieces]" : "StructureStart[INVALID]";
    }
}
