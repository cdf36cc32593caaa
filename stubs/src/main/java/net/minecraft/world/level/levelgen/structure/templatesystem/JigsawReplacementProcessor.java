/* Stand-in for Minecraft's JigsawReplacementProcessor (host, not rebuilt here): turns jigsaw blocks into the block their "final_state" names (its default state; air when unknown). */
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.*;

public class JigsawReplacementProcessor extends StructureProcessor {
    public static final JigsawReplacementProcessor INSTANCE = new JigsawReplacementProcessor();
    public static final Codec<JigsawReplacementProcessor> CODEC = Codec.unit(() -> INSTANCE);

    @Override
    public StructureTemplate.StructureBlockInfo m_7382_(LevelReader level, BlockPos offset, BlockPos pos,
            StructureTemplate.StructureBlockInfo original, StructureTemplate.StructureBlockInfo current,
            StructurePlaceSettings settings) {
        if (current == null) return null;
        boolean jigsaw = String.valueOf(Blocks.idOf(current.f_74676_().m_60734_())).equals("minecraft:jigsaw")
                || current.f_74677_() != null && current.f_74677_().m_128461_("id").equals("minecraft:jigsaw");
        if (!jigsaw) return current;
        String fin = current.f_74677_() == null ? "" : current.f_74677_().m_128461_("final_state");
        // Properties after '[' are dropped and the block's default state is used, whereas vanilla
        // parses the whole final_state, properties included.
        int br = fin.indexOf('[');
        ResourceLocation id = ResourceLocation.m_135820_(br < 0 ? fin : fin.substring(0, br));
        Block b = id == null ? null : Blocks.byId(id);
        return new StructureTemplate.StructureBlockInfo(current.f_74675_(), (b == null ? Blocks.f_50016_ : b).m_49966_(), null);
    }

    @Override
    protected StructureProcessorType<?> m_6953_() { return StructureProcessorType.JIGSAW_REPLACEMENT; }
}
