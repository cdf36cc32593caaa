/* Stand-in for Minecraft's StructureType (host, not rebuilt here): a functional interface giving a structure kind's codec; types live in the STRUCTURE_TYPE registry. */
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

@FunctionalInterface
public interface StructureType<S extends Structure> {
    Codec<S> m_226884_();
}
