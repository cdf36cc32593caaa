/* Stand-in for Minecraft's StructurePieceSerializationContext (host, not rebuilt here): what saving and loading pieces needs (registries and the template manager). */
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public record StructurePieceSerializationContext(RegistryAccess registryAccess, StructureTemplateManager f_226956_) {}
