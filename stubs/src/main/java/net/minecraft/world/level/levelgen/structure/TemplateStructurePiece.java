/* Stand-in for Minecraft's TemplateStructurePiece (host, not rebuilt here): a piece that places one template at templatePosition with its settings, saved as TX/TY/TZ and Template, and calls handleDataMarker for the template's data structure blocks. */
package net.minecraft.world.level.levelgen.structure;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.*;
import net.minecraft.world.level.levelgen.structure.templatesystem.*;

public abstract class TemplateStructurePiece extends StructurePiece {
    protected final String f_163658_;
    protected StructureTemplate f_73656_;
    protected StructurePlaceSettings f_73657_;
    protected BlockPos f_73658_;

    public TemplateStructurePiece(StructurePieceType type, int genDepth, StructureTemplateManager mgr, ResourceLocation id,
                                  String templateName, StructurePlaceSettings settings, BlockPos templatePosition) {
        super(type, genDepth, template(mgr, id).getBoundingBox(settings, templatePosition));
        this.f_163658_ = templateName;
        this.f_73656_ = template(mgr, id);
        this.f_73657_ = settings;
        this.f_73658_ = templatePosition;
    }

    public TemplateStructurePiece(StructurePieceType type, CompoundTag tag, StructureTemplateManager mgr,
                                  Function<ResourceLocation, StructurePlaceSettings> settings) {
        super(type, tag);
        this.f_163658_ = tag.m_128461_("Template");
        this.f_73658_ = new BlockPos(tag.m_128451_("TX"), tag.m_128451_("TY"), tag.m_128451_("TZ"));
        ResourceLocation id = new ResourceLocation(f_163658_);
        this.f_73656_ = template(mgr, id);
        this.f_73657_ = settings.apply(id);
        this.boundingBox = f_73656_.getBoundingBox(f_73657_, f_73658_);
    }

    /** A missing template stands as an empty one. */
    private static StructureTemplate template(StructureTemplateManager mgr, ResourceLocation id) {
        return mgr.m_230407_(id).orElseGet(StructureTemplate::new);
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.m_128405_("TX", f_73658_.m_123341_());
        tag.m_128405_("TY", f_73658_.m_123342_());
        tag.m_128405_("TZ", f_73658_.m_123343_());
        tag.m_128359_("Template", f_163658_);
    }

    /** Places the part of the template inside box, then hands each data marker there to handleDataMarker. */
    @Override
    public void m_213694_(WorldGenLevel level, StructureManager sm, ChunkGenerator gen, RandomSource random,
                          BoundingBox box, ChunkPos chunk, BlockPos pivot) {
        f_73657_.setBoundingBox(box);
        boundingBox = f_73656_.getBoundingBox(f_73657_, f_73658_);
        // Unlike vanilla, this stub does not turn jigsaw blocks into their final state after
        // placing; only data markers are handled.
        if (!f_73656_.m_230328_(level, f_73658_, pivot, f_73657_, random, 2)) return;
        for (StructureTemplate.StructureBlockInfo b : f_73656_.blocks()) {
            CompoundTag nbt = b.f_74677_();
            if (nbt == null || !nbt.m_128461_("mode").equals("DATA")) continue;
            // Vanilla matches data markers by block alone; here a structure_block id in the
            // marker's NBT also qualifies.
            if (!nbt.m_128461_("id").equals("minecraft:structure_block")
                    && !String.valueOf(Blocks.idOf(b.f_74676_().m_60734_())).equals("minecraft:structure_block")) continue;
            BlockPos at = StructureTemplate.m_74563_(f_73657_, b.f_74675_()).m_121955_(f_73658_);
            if (box.m_71051_(at)) m_213704_(nbt.m_128461_("metadata"), at, level, random, box);
        }
    }

    protected abstract void m_213704_(String name, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox box);

    public StructureTemplate template() { return f_73656_; }
}
