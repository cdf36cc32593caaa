/* Stand-in for Minecraft's StructureProcessorType (host, not rebuilt here): a functional interface giving a processor kind's codec; types live in the STRUCTURE_PROCESSOR registry. */
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.*;
import net.minecraft.resources.*;

@FunctionalInterface
public interface StructureProcessorType<P extends StructureProcessor> {
    /** A processor type by its registry id. */
    Codec<StructureProcessorType<?>> CODEC = BuiltInRegistries.registry(Registries.f_256983_).byNameCodec();

    StructureProcessorType<BlockIgnoreProcessor> BLOCK_IGNORE = register("block_ignore", () -> BlockIgnoreProcessor.CODEC);
    StructureProcessorType<JigsawReplacementProcessor> JIGSAW_REPLACEMENT =
            register("jigsaw_replacement", () -> JigsawReplacementProcessor.CODEC);

    Codec<P> codec();

    private static <P extends StructureProcessor> StructureProcessorType<P> register(String name, StructureProcessorType<P> type) {
        BuiltInRegistries.registry(Registries.f_256983_)
                .register(ResourceKey.m_135785_(Registries.f_256983_, new ResourceLocation("minecraft", name)), type);
        return type;
    }
}
