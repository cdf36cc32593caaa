/* Stand-in for Minecraft's StructurePlaceSettings (host, not rebuilt here): rotation and its pivot, the clipping box, the processor chain, an optional fixed random, entity flags. */
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.*;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;
    private BlockPos rotationPivot = BlockPos.f_121853_;
    @Nullable private BoundingBox boundingBox;
    @Nullable private RandomSource random;
    private final List<StructureProcessor> processors = new ArrayList<>();
    private boolean ignoreEntities;
    private boolean finalizeEntities;

    public StructurePlaceSettings() {}

    public StructurePlaceSettings m_74379_(Rotation rotation) { this.rotation = rotation; return this; }

    public StructurePlaceSettings m_74385_(BlockPos pivot) { this.rotationPivot = pivot; return this; }

    public StructurePlaceSettings m_74383_(StructureProcessor processor) { processors.add(processor); return this; }

    public StructurePlaceSettings m_74405_(boolean finalize) { this.finalizeEntities = finalize; return this; }

    public Rotation m_74404_() { return rotation; }

    public BlockPos m_74407_() { return rotationPivot; }

    /** The fixed random when one is set, else one seeded from the position (or the clock without one). */
    public RandomSource m_230326_(@Nullable BlockPos pos) {
        if (random != null) return random;
        if (pos == null) return RandomSource.create(System.nanoTime());
        return RandomSource.create(pos.m_121878_() * 0x9E3779B97F4A7C15L ^ 0x5DEECE66DL);
    }

    public StructurePlaceSettings setBoundingBox(@Nullable BoundingBox box) { this.boundingBox = box; return this; }

    @Nullable public BoundingBox getBoundingBox() { return boundingBox; }

    public boolean isIgnoreEntities() { return ignoreEntities; }

    public List<StructureProcessor> getProcessors() { return processors; }

}
