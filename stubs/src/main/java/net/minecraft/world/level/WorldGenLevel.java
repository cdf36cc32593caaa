/* Stand-in for Minecraft's WorldGenLevel (host, not rebuilt here): the level view world generation writes through. */
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long m_7328_();
}
