/* Stand-in for Minecraft's StructurePieceType (host, not rebuilt here): a functional interface that rebuilds a saved piece from its tag; types live in the STRUCTURE_PIECE registry. */
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.core.registries.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.*;
import net.minecraft.world.level.levelgen.structure.*;

@FunctionalInterface
public interface StructurePieceType {
    /** The stand-in's jigsaw piece (one pool element), registered as minecraft:jigsaw. */
    StructurePieceType JIGSAW = register("jigsaw", PoolElementStructurePiece::new);

    StructurePiece load(StructurePieceSerializationContext ctx, CompoundTag tag);

    private static StructurePieceType register(String name, StructurePieceType type) {
        BuiltInRegistries.registry(Registries.f_256786_)
                .register(ResourceKey.m_135785_(Registries.f_256786_, new ResourceLocation("minecraft", name)), type);
        return type;
    }
}
