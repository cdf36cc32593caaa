/* Stand-in for Minecraft's ChunkPos (host, not rebuilt here): a 16x16 column position, packable into one long
   (x in the low 32 bits, z in the high 32 bits). */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

import java.util.stream.IntStream;
import java.util.stream.Stream;

public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) { this.f_45578_ = x; this.f_45579_ = z; }

    public ChunkPos(BlockPos pos) { this(SectionPos.m_123171_(pos.m_123341_()), SectionPos.m_123171_(pos.m_123343_())); }

    public ChunkPos(long packed) { this(m_45592_(packed), m_45602_(packed)); }

    public static long m_45589_(int x, int z) { return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32; }

    public static long m_151388_(BlockPos pos) { return m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    public static int m_45592_(long packed) { return (int) packed; }

    public static int m_45602_(long packed) { return (int) (packed >>> 32); }

    /** Chunk positions in the rectangle a..b (x fastest, then z). */
    public static Stream<ChunkPos> m_45599_(ChunkPos a, ChunkPos b) {
        int x0 = Math.min(a.f_45578_, b.f_45578_), x1 = Math.max(a.f_45578_, b.f_45578_);
        int z0 = Math.min(a.f_45579_, b.f_45579_), z1 = Math.max(a.f_45579_, b.f_45579_);
        // Always ascends from the smaller corner; Minecraft's rangeClosed starts at a and steps
        // toward b, so it can descend.
        return IntStream.rangeClosed(z0, z1).boxed().flatMap(z -> IntStream.rangeClosed(x0, x1).mapToObj(x -> new ChunkPos(x, z)));
    }

    public long m_45588_() { return m_45589_(f_45578_, f_45579_); }

    public int m_45604_() { return f_45578_ << 4; }

    public int m_45605_() { return f_45579_ << 4; }

    public int m_45608_() { return (f_45578_ << 4) + 15; }

    public int m_45609_() { return (f_45579_ << 4) + 15; }

    public int m_151390_() { return (f_45578_ << 4) + 8; }

    public int m_151393_() { return (f_45579_ << 4) + 8; }

    public int getBlockX(int offset) { return (f_45578_ << 4) + offset; }

    public int getBlockZ(int offset) { return (f_45579_ << 4) + offset; }

    /** The chunk's lowest corner at y 0. */
    public BlockPos getWorldPosition() { return new BlockPos(m_45604_(), 0, m_45605_()); }

    public int getChessboardDistance(ChunkPos o) { return Math.max(Math.abs(f_45578_ - o.f_45578_), Math.abs(f_45579_ - o.f_45579_)); }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_; }

    /**
     * Minecraft's ChunkPos hashes x and z by a different formula, so hash values differ from the
     * game's.
     */
    @Override public int hashCode() { return Long.hashCode(m_45588_() * 0x9E3779B97F4A7C15L); }

    @Override public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
