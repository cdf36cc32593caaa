/* Stand-in for Minecraft's StructureProcessorList (host, not rebuilt here): a named list of processors, decoded from {"processors": [{"processor_type": id, ...}, ...]}. */
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

import com.mojang.serialization.Codec;

public class StructureProcessorList {
    public static final Codec<StructureProcessorList> CODEC = StructureProcessor.CODEC.listOf()
            .fieldOf("processors").codec().xmap(StructureProcessorList::new, StructureProcessorList::m_74425_);

    private final List<StructureProcessor> list;

    public StructureProcessorList(List<StructureProcessor> list) { this.list = List.copyOf(list); }

    public List<StructureProcessor> m_74425_() { return list; }

    @Override public String toString() { return "ProcessorList" + list; }
}
