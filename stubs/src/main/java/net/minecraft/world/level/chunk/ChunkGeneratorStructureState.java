/* Stand-in for Minecraft's structure generation state (host, not rebuilt here): decides structure starts per chunk
   from the structure sets, records references, and places the pieces that touch a chunk. */
package net.minecraft.world.level.chunk;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;

public final class ChunkGeneratorStructureState {
    private ChunkGeneratorStructureState() {
    }

    /** STRUCTURE_STARTS: the starts whose structure set picks this chunk. */
    public static void createStructures(ServerLevel level, ChunkAccess chunk) {
    }

    /** STRUCTURE_REFERENCES: references to the starts (within 8 chunks) whose box touches this chunk. */
    public static void createReferences(WorldGenRegion region, ChunkAccess chunk) {
    }

    /** Decoration, before biome features: the pieces of every referenced start that fall in this chunk. */
    public static void placeStructures(WorldGenRegion region, ChunkAccess chunk) {
    }
}
