/* Stand-in for Minecraft's Shapes (host, not rebuilt here): the empty shape, the full block and single boxes. */
package net.minecraft.world.phys.shapes;

public final class Shapes {
    private static final VoxelShape BLOCK = new VoxelShape(0, 0, 0, 1, 1, 1);

    private Shapes() {}

    public static VoxelShape empty() { return VoxelShape.EMPTY; }

    public static VoxelShape block() { return BLOCK; }

    /** A box in block units (0..1). */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (maxX <= minX || maxY <= minY || maxZ <= minZ) return VoxelShape.EMPTY;
        if (minX <= 0 && minY <= 0 && minZ <= 0 && maxX >= 1 && maxY >= 1 && maxZ >= 1) return BLOCK;
        return new VoxelShape(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** A box in sixteenths of a block (0..16), as block models are drawn. */
    public static VoxelShape box16(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return box(minX / 16, minY / 16, minZ / 16, maxX / 16, maxY / 16, maxZ / 16);
    }
}
