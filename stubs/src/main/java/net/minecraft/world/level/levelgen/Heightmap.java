/* Stand-in for Minecraft's Heightmap (host, not rebuilt here): the heightmap types with their block predicates, and a
   plain per-chunk height table (16x16, "first free y above the top matching block"). */
package net.minecraft.world.level.levelgen;

import java.util.function.IntFunction;
import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    static final Predicate<BlockState> NOT_AIR = s -> !s.m_60795_();
    static final Predicate<BlockState> MATERIAL_MOTION_BLOCKING = BlockState::m_280555_;
    static final Predicate<BlockState> MOTION_OR_FLUID = s -> s.m_280555_() || !s.m_60819_().m_76178_();

    public enum Types {
        WORLD_SURFACE_WG(true, NOT_AIR),
        WORLD_SURFACE(false, NOT_AIR),
        OCEAN_FLOOR_WG(true, MATERIAL_MOTION_BLOCKING),
        OCEAN_FLOOR(false, MATERIAL_MOTION_BLOCKING),
        MOTION_BLOCKING(false, MOTION_OR_FLUID),
        MOTION_BLOCKING_NO_LEAVES(false, s -> MOTION_OR_FLUID.test(s) && !s.m_204336_(BlockTags.f_13035_));

        private final boolean worldgen;
        private final Predicate<BlockState> opaque;

        Types(boolean worldgen, Predicate<BlockState> opaque) { this.worldgen = worldgen; this.opaque = opaque; }

        /** The predicate of blocks this heightmap counts. */
        public Predicate<BlockState> isOpaque() { return opaque; }
    }

    private final Types type;
    private final int minY;
    private final int[] data = new int[256];

    /** A table whose columns all start empty (height = minY). */
    public Heightmap(Types type, int minY) {
        this.type = type;
        this.minY = minY;
        java.util.Arrays.fill(data, minY);
    }

    public Types type() { return type; }

    /** First free y above the top matching block of local column (x, z), or minY when none. */
    public int getFirstAvailable(int x, int z) { return data[(x & 15) + (z & 15) * 16]; }

    public void setHeight(int x, int z, int height) { data[(x & 15) + (z & 15) * 16] = height; }

    /** Updates column (x, z) after the block at y became {@code state}; {@code column} reads the column's blocks by y.
        Returns true when the height changed. */
    public boolean update(int x, int y, int z, BlockState state, IntFunction<BlockState> column) {
        int h = getFirstAvailable(x, z);
        if (y <= h - 2) return false;
        if (type.isOpaque().test(state)) {
            if (y >= h) { setHeight(x, z, y + 1); return true; }
            return false;
        }
        if (h - 1 == y) {
            for (int yy = y - 1; yy >= minY; yy--) {
                if (type.isOpaque().test(column.apply(yy))) { setHeight(x, z, yy + 1); return true; }
            }
            setHeight(x, z, minY);
            return true;
        }
        return false;
    }

}
