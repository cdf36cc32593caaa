/* Stand-in for Minecraft's SectionPos (host, not rebuilt here): a 16x16x16 section position and the block/section coordinate conversions. */
package net.minecraft.core;

public class SectionPos extends Vec3i {
    public SectionPos(int x, int y, int z) { super(x, y, z); }

    /** Block coordinate to chunk/section coordinate (>>4). */
    public static int m_123171_(int blockCoord) { return blockCoord >> 4; }

    public static SectionPos of(Vec3i blockPos) {
        return new SectionPos(m_123171_(blockPos.m_123341_()), m_123171_(blockPos.m_123342_()), m_123171_(blockPos.m_123343_()));
    }
}
