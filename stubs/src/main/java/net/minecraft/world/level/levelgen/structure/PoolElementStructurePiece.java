/* Stand-in for Minecraft's PoolElementStructurePiece (host, not rebuilt here): the piece a jigsaw start places, one pool element's template with its rotation, pivot and processors; saved with the element. */
package net.minecraft.world.level.levelgen.structure;

import com.google.gson.JsonParser;

import net.minecraft.core.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.pieces.*;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Extends TemplateStructurePiece here, whereas Minecraft's piece extends StructurePiece directly
 * and also keeps a ground level delta and junctions.
 */
public class PoolElementStructurePiece extends TemplateStructurePiece {
    private final StructurePoolElement element;

    public PoolElementStructurePiece(StructureTemplateManager mgr, StructurePoolElement element, BlockPos origin,
                                     Rotation rot, BlockPos pivot, RegistryAccess reg) {
        super(StructurePieceType.JIGSAW, 0, mgr, element.location(), element.location().toString(),
                element.settings(rot, pivot, reg), origin);
        this.element = element;
    }

    public PoolElementStructurePiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(StructurePieceType.JIGSAW, tag, ctx.f_226956_(), id -> element(tag).settings(Rotation.valueOf(tag.m_128461_("Rot")),
                new BlockPos(tag.m_128451_("PX"), tag.m_128451_("PY"), tag.m_128451_("PZ")), ctx.registryAccess()));
        this.element = element(tag);
    }

    private static StructurePoolElement element(CompoundTag tag) {
        return StructurePoolElement.CODEC.parse(JsonParser.parseString(tag.m_128461_("Element"))).getOrThrow();
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super.m_183620_(ctx, tag);
        tag.m_128359_("Rot", f_73657_.m_74404_().name());
        tag.m_128405_("PX", f_73657_.m_74407_().m_123341_());
        tag.m_128405_("PY", f_73657_.m_74407_().m_123342_());
        tag.m_128405_("PZ", f_73657_.m_74407_().m_123343_());
        tag.m_128359_("Element", StructurePoolElement.CODEC.encodeStart(element).getOrThrow().toString());
    }

    /**
     * Data markers are ignored here, while in Minecraft placing the piece runs the pool element's
     * own handling of data markers.
     */
    @Override
    protected void m_213704_(String name, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox box) {}
}
