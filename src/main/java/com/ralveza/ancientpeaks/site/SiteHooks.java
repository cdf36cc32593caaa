/*
 * Holds two global registries that other code adds to. The first receives callbacks given a placed
 * piece's level, chunk box, template id, template, settings and origin. The second holds functions
 * that map a string key to a structure processor. Both lists are copy-on-write, so they can be
 * iterated while another thread adds to them.
 */
package com.ralveza.ancientpeaks.site;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/** Extension points other code can register with for site pieces. */
public final class SiteHooks {
    private SiteHooks() {}

    /** Callback for a placed structure piece. */
    @FunctionalInterface
    public interface Piece {
        void placed(WorldGenLevel level, BoundingBox chunkBox, ResourceLocation id,
                StructureTemplate template, StructurePlaceSettings settings, BlockPos origin);
    }

    public static final List<Piece> PIECES = new CopyOnWriteArrayList<>();

    /** Extra structure processors contributed by addons, looked up by a string key. */
    public static final List<Function<String, StructureProcessor>> PROCESSORS =
            new CopyOnWriteArrayList<>();
}
