/* Stand-in for Minecraft's StructurePiece (host, not rebuilt here): one part of a structure start with its bounding box, saved as a tag {id, BB, GD, ...} and rebuilt through its registered piece type. */
package net.minecraft.world.level.levelgen.structure;

import org.jetbrains.annotations.Nullable;
import org.slf4j.*;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.*;
import net.minecraft.nbt.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.*;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.*;

public abstract class StructurePiece {
    private static final Logger LOGGER = LoggerFactory.getLogger("StructurePiece");
    protected final StructurePieceType type;
    protected int genDepth;
    protected BoundingBox boundingBox;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox box) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = box;
    }

    /**
     * Vanilla writes and reads BB as an int array; this stub reads a list of ints (tag type 3)
     * instead.
     */
    public StructurePiece(StructurePieceType type, CompoundTag tag) { this(type, tag.m_128451_("GD"), readBox(tag.m_128437_("BB", 3))); }

    private static BoundingBox readBox(ListTag bb) {
        // Fewer than six values give a zero box here, where vanilla's codec parse fails.
        if (bb.size() < 6) return new BoundingBox(0, 0, 0, 0, 0, 0);
        return new BoundingBox(bb.m_128763_(0), bb.m_128763_(1), bb.m_128763_(2), bb.m_128763_(3), bb.m_128763_(4), bb.m_128763_(5));
    }

    /** The piece's tag: its type id, box and depth, then what the piece adds. */
    public final CompoundTag createTag(StructurePieceSerializationContext ctx) {
        CompoundTag tag = new CompoundTag();
        BuiltInRegistries.registry(Registries.f_256786_).getResourceKey(type)
                .ifPresent(k -> tag.m_128359_("id", k.m_135782_().toString()));
        ListTag bb = new ListTag();
        for (int v : new int[]{boundingBox.m_162395_(), boundingBox.m_162396_(), boundingBox.m_162398_(),
                boundingBox.m_162399_(), boundingBox.m_162400_(), boundingBox.m_162401_()}) bb.add(IntTag.m_128679_(v));
        tag.m_128365_("BB", bb);
        tag.m_128405_("GD", genDepth);
        m_183620_(ctx, tag);
        return tag;
    }

    /** Rebuilds a saved piece through the piece type its "id" names; null when the type is unknown. */
    @Nullable
    public static StructurePiece load(StructurePieceSerializationContext ctx, CompoundTag tag) {
        if (StructurePieceType.JIGSAW == null) throw new IllegalStateException("piece types not registered");
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        StructurePieceType t = id == null ? null : BuiltInRegistries.registry(Registries.f_256786_)
                .m_7745_(id);
        if (t == null) { LOGGER.error("Unknown structure piece id: {}", tag.m_128461_("id")); return null; }
        return t.load(ctx, tag);
    }

    protected abstract void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag);

    public abstract void m_213694_(WorldGenLevel level, StructureManager sm, ChunkGenerator gen, RandomSource random,
                                   BoundingBox box, ChunkPos chunk, BlockPos pivot);

    public BoundingBox m_73547_() { return boundingBox; }

    public boolean intersects(BoundingBox box) { return intersects(boundingBox, box); }

    public static boolean intersects(BoundingBox a, BoundingBox b) {
        return a.m_162399_() >= b.m_162395_() && a.m_162395_() <= b.m_162399_()
                && a.m_162401_() >= b.m_162398_() && a.m_162398_() <= b.m_162401_()
                && a.m_162400_() >= b.m_162396_() && a.m_162396_() <= b.m_162400_();
    }

    /** Smallest box holding all the given boxes (null when there are none). */
    @Nullable
    public static BoundingBox encapsulate(Iterable<BoundingBox> boxes) {
        BoundingBox out = null;
        for (BoundingBox b : boxes)
            out = out == null ? b : new BoundingBox(Math.min(out.m_162395_(), b.m_162395_()), Math.min(out.m_162396_(), b.m_162396_()),
                    Math.min(out.m_162398_(), b.m_162398_()), Math.max(out.m_162399_(), b.m_162399_()),
                    Math.max(out.m_162400_(), b.m_162400_()), Math.max(out.m_162401_(), b.m_162401_()));
        return out;
    }
}
