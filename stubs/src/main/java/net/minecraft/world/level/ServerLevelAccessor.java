/* Stand-in for Minecraft's ServerLevelAccessor (host, not rebuilt here): a level accessor backed by a ServerLevel. */
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel m_6018_();
}
