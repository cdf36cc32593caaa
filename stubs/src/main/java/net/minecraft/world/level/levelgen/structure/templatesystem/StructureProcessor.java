/* Stand-in for Minecraft's StructureProcessor (host, not rebuilt here), with Forge's processEntity: one step of the chain a template's blocks and entities pass through while placed. */
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public abstract class StructureProcessor {
    public static final Codec<StructureProcessor> CODEC =
            StructureProcessorType.CODEC.dispatch("processor_type", StructureProcessor::m_6953_, StructureProcessorType::codec);

    public StructureProcessor() {}

    /** Rewrites or drops (null) one block; original has the template-local position, current the world one. */
    @Nullable
    public StructureTemplate.StructureBlockInfo m_7382_(LevelReader level, BlockPos offset, BlockPos pos,
            StructureTemplate.StructureBlockInfo original, StructureTemplate.StructureBlockInfo current,
            StructurePlaceSettings settings) {
        return current;
    }

    /** Forge hook: rewrites or drops (null) one template entity. */
    @Nullable
    public StructureTemplate.StructureEntityInfo processEntity(LevelReader world, BlockPos seedPos,
            StructureTemplate.StructureEntityInfo rawEntityInfo, StructureTemplate.StructureEntityInfo entityInfo,
            StructurePlaceSettings placementSettings, StructureTemplate template) {
        return entityInfo;
    }

    protected abstract StructureProcessorType<?> m_6953_();
}
