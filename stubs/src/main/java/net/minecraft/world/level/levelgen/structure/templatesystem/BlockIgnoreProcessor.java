/* Stand-in for Minecraft's BlockIgnoreProcessor (host, not rebuilt here): drops template blocks of the listed kinds (compared by block id, so kinds the stand-in has no block for still match). */
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;

public class BlockIgnoreProcessor extends StructureProcessor {
    /** {"blocks": [{"Name": id}, ...]} as in the host's block-state list. */
    public static final Codec<BlockIgnoreProcessor> CODEC = ResourceLocation.CODEC.fieldOf("Name").codec().listOf()
            .fieldOf("blocks").codec().xmap(BlockIgnoreProcessor::new, p -> p.toIgnore);

    public static final BlockIgnoreProcessor f_74046_ =
            new BlockIgnoreProcessor(List.of(new ResourceLocation("minecraft", "structure_block")));

    private final List<ResourceLocation> toIgnore;

    public BlockIgnoreProcessor(List<ResourceLocation> toIgnore) { this.toIgnore = List.copyOf(toIgnore); }

    @Override
    public StructureTemplate.StructureBlockInfo m_7382_(LevelReader level, BlockPos offset, BlockPos pos,
            StructureTemplate.StructureBlockInfo original, StructureTemplate.StructureBlockInfo current,
            StructurePlaceSettings settings) {
        if (current == null) return null;
        return toIgnore.contains(Blocks.idOf(current.f_74676_().m_60734_())) ? null : current;
    }

    @Override
    protected StructureProcessorType<?> m_6953_() { return StructureProcessorType.BLOCK_IGNORE; }
}
