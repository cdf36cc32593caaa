/* Stand-in for Minecraft's BlockPos (host, not rebuilt here): an immutable block position, packable into one long (26 bits x, 26 bits z, 12 bits y), and its mutable variant MutableBlockPos. */
package net.minecraft.core;

import com.mojang.serialization.*;
import net.minecraft.world.level.block.Rotation;

import java.util.*;

/**
 * Minecraft builds its BlockPos codec on Codec.INT_STREAM, which NbtOps writes as an int array;
 * this stub's codec encodes a list of ints instead.
 */
public class BlockPos extends Vec3i {
    /** Codec for BlockPos (a list of 3 ints). */
    public static final Codec<BlockPos> f_121852_ = Codec.INT.listOf().comapFlatMap(
            l -> l.size() == 3 ? DataResult.success(new BlockPos(l.get(0), l.get(1), l.get(2)))
                    : DataResult.error("Input is not a list of 3 ints: " + l),
            p -> List.of(p.m_123341_(), p.m_123342_(), p.m_123343_()));
    /** The origin (0,0,0). */
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    private static final int XZ_BITS = 26, Y_BITS = 12;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1, Y_MASK = (1L << Y_BITS) - 1;
    private static final int X_SHIFT = Y_BITS + XZ_BITS, Z_SHIFT = Y_BITS;

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public BlockPos(Vec3i v) { this(v.m_123341_(), v.m_123342_(), v.m_123343_()); }

    public static long m_121882_(int x, int y, int z) {
        return ((x & XZ_MASK) << X_SHIFT) | ((z & XZ_MASK) << Z_SHIFT) | (y & Y_MASK);
    }

    public static int m_121983_(long packed) { return (int) (packed >> X_SHIFT); }

    public static int m_122008_(long packed) { return (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS)); }

    public static int m_122015_(long packed) { return (int) (packed << (64 - X_SHIFT) >> (64 - XZ_BITS)); }

    public static BlockPos of(long packed) { return new BlockPos(m_121983_(packed), m_122008_(packed), m_122015_(packed)); }

    public long m_121878_() { return m_121882_(m_123341_(), m_123342_(), m_123343_()); }

    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    public BlockPos m_121955_(Vec3i v) { return m_7918_(v.m_123341_(), v.m_123342_(), v.m_123343_()); }

    public BlockPos m_5484_(Direction dir, int n) { return m_7918_(dir.m_122429_() * n, dir.getStepY() * n, dir.m_122431_() * n); }

    public BlockPos m_121945_(Direction dir) { return m_5484_(dir, 1); }

    public BlockPos m_7494_() { return m_5484_(Direction.UP, 1); }

    public BlockPos m_6630_(int n) { return m_5484_(Direction.UP, n); }

    public BlockPos m_7495_() { return m_5484_(Direction.DOWN, 1); }

    public BlockPos m_6625_(int n) { return m_5484_(Direction.DOWN, n); }

    public BlockPos m_122012_() { return m_5484_(Direction.NORTH, 1); }

    public BlockPos m_122024_() { return m_5484_(Direction.WEST, 1); }

    /** This position turned about the origin (0,0,0) in the horizontal plane. */
    public BlockPos rotate(Rotation rotation) {
        int x = m_123341_(), y = m_123342_(), z = m_123343_();
        return switch (rotation) {
            case NONE -> this;
            case CLOCKWISE_90 -> new BlockPos(-z, y, x);
            case CLOCKWISE_180 -> new BlockPos(-x, y, -z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, y, -x);
        };
    }

    public BlockPos m_7949_() { return this; }

    public BlockPos.MutableBlockPos m_122032_() { return new MutableBlockPos(m_123341_(), m_123342_(), m_123343_()); }

    /** All positions in the box between a and b (x fastest, then y, then z); one mutable position is reused. */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        int x0 = Math.min(a.m_123341_(), b.m_123341_()), y0 = Math.min(a.m_123342_(), b.m_123342_()), z0 = Math.min(a.m_123343_(), b.m_123343_());
        int x1 = Math.max(a.m_123341_(), b.m_123341_()), y1 = Math.max(a.m_123342_(), b.m_123342_()), z1 = Math.max(a.m_123343_(), b.m_123343_());
        long total = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
        return () -> new Iterator<>() {
            private final MutableBlockPos cursor = new MutableBlockPos();
            private long index;

            @Override public boolean hasNext() { return index < total; }

            @Override public BlockPos next() {
                if (index >= total) throw new NoSuchElementException();
                long w = x1 - x0 + 1, h = y1 - y0 + 1;
                long i = index++;
                return cursor.m_122178_(x0 + (int) (i % w), y0 + (int) (i / w % h), z0 + (int) (i / w / h));
            }
        };
    }

    /** A position that can be moved in place; its offset methods still give new immutable positions. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { this(0, 0, 0); }

        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }

        public BlockPos.MutableBlockPos m_122178_(int x, int y, int z) {
            setX(x); setY(y); setZ(z);
            return this;
        }

        public BlockPos.MutableBlockPos set(Vec3i v) { return m_122178_(v.m_123341_(), v.m_123342_(), v.m_123343_()); }

        public BlockPos.MutableBlockPos m_122159_(Vec3i pos, Direction dir) {
            return m_122178_(pos.m_123341_() + dir.m_122429_(), pos.m_123342_() + dir.getStepY(), pos.m_123343_() + dir.m_122431_());
        }

        public BlockPos.MutableBlockPos m_122184_(int dx, int dy, int dz) {
            return m_122178_(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
        }

        public BlockPos.MutableBlockPos move(Direction dir) { return move(dir, 1); }

        public BlockPos.MutableBlockPos move(Direction dir, int n) {
            return m_122184_(dir.m_122429_() * n, dir.getStepY() * n, dir.m_122431_() * n);
        }

        @Override public BlockPos m_7918_(int dx, int dy, int dz) {
            return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
        }

        @Override public BlockPos rotate(Rotation rotation) { return m_7949_().rotate(rotation); }

        @Override public MutableBlockPos setX(int x) { super.setX(x); return this; }

        @Override public MutableBlockPos setY(int y) { super.setY(y); return this; }

        @Override public MutableBlockPos setZ(int z) { super.setZ(z); return this; }

        @Override public BlockPos m_7949_() { return new BlockPos(m_123341_(), m_123342_(), m_123343_()); }
    }
}
