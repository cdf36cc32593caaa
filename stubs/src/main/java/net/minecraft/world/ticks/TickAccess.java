/* Stand-in for Minecraft's TickAccess (host, not rebuilt here): schedule and query ticks. */
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;

public interface TickAccess<T> {
    void schedule(ScheduledTick<T> tick);

    boolean m_183582_(BlockPos pos, T type);

    int m_183574_();
}
