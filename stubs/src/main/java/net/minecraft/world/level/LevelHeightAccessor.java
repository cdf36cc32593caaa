/* Stand-in for Minecraft's LevelHeightAccessor (host, not rebuilt here): the vertical extent of a level or chunk. */
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    /** Number of block layers (host: getHeight). */
    int m_141928_();

    /** Lowest buildable y. */
    int m_141937_();

    /** One above the highest buildable y. */
    default int m_151558_() { return m_141937_() + m_141928_(); }

    default boolean isOutsideBuildHeight(int y) { return y < m_141937_() || y >= m_151558_(); }
}
