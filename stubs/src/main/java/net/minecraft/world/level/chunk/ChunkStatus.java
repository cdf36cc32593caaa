/* Stand-in for Minecraft's ChunkStatus (host, not rebuilt here): the ordered generation steps a chunk goes through. */
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChunkStatus {
    private static final List<ChunkStatus> ALL = new ArrayList<>();
    public static final ChunkStatus EMPTY = new ChunkStatus("empty");
    public static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus("structure_starts");
    public static final ChunkStatus STRUCTURE_REFERENCES = new ChunkStatus("structure_references");
    public static final ChunkStatus BIOMES = new ChunkStatus("biomes");
    public static final ChunkStatus NOISE = new ChunkStatus("noise");
    public static final ChunkStatus SURFACE = new ChunkStatus("surface");
    public static final ChunkStatus CARVERS = new ChunkStatus("carvers");
    /**
     * Minecraft also has light and spawn steps between features and full, so getIndex values and
     * getStatusList differ from the game's.
     */
    public static final ChunkStatus FEATURES = new ChunkStatus("features");
    /** FULL: the chunk is completely generated. */
    public static final ChunkStatus f_62326_ = new ChunkStatus("full");
    public static final ChunkStatus FULL = f_62326_;

    private final String name;
    private final int index;

    private ChunkStatus(String name) {
        this.name = name;
        this.index = ALL.size();
        ALL.add(this);
    }

    public static List<ChunkStatus> getStatusList() { return Collections.unmodifiableList(ALL); }

    public String getName() { return name; }

    public int getIndex() { return index; }

    public boolean isOrAfter(ChunkStatus other) { return index >= other.index; }

    @Override public String toString() { return name; }
}
