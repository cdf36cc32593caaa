/* Stand-in for Minecraft's VoxelShape (host, not rebuilt here): a block's shape as one box inside the unit cube, or empty. */
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;

public final class VoxelShape {
    static final VoxelShape EMPTY = new VoxelShape(0, 0, 0, 0, 0, 0);

    public final double minX, minY, minZ, maxX, maxY, maxZ;

    VoxelShape(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = minX; this.minY = minY; this.minZ = minZ;
        this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
    }

    /** True if shape is empty. */
    public boolean m_83281_() { return this == EMPTY || maxX <= minX || maxY <= minY || maxZ <= minZ; }

    public boolean isEmpty() { return m_83281_(); }

    public boolean isFullBlock() {
        return !m_83281_() && minX <= 0 && minY <= 0 && minZ <= 0 && maxX >= 1 && maxY >= 1 && maxZ >= 1;
    }

    /** True if the shape covers the whole face of the unit cube on that side. */
    public boolean coversFace(Direction face) {
        if (m_83281_()) return false;
        boolean x = minX <= 0 && maxX >= 1, y = minY <= 0 && maxY >= 1, z = minZ <= 0 && maxZ >= 1;
        return switch (face) {
            case DOWN -> minY <= 0 && x && z;
            case UP -> maxY >= 1 && x && z;
            case NORTH -> minZ <= 0 && x && y;
            case SOUTH -> maxZ >= 1 && x && y;
            case WEST -> minX <= 0 && y && z;
            case EAST -> maxX >= 1 && y && z;
        };
    }

    @Override
    public String toString() {
        return m_83281_() ? "VoxelShape[empty]"
                : "VoxelShape[" + minX + ", " + minY + ", " + minZ + " -> " + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
