/* Stand-in for Minecraft's WorldGenTickAccess (host, not rebuilt here): tick scheduling during world generation,
   routed to the container of the chunk holding each position. */
package net.minecraft.world.ticks;

import java.util.function.Function;
import net.minecraft.core.BlockPos;

public class WorldGenTickAccess<T> implements LevelTickAccess<T> {
    private final Function<BlockPos, TickContainerAccess<T>> containerGetter;

    /** The getter answers null for positions outside the generated area; those ticks are dropped. */
    public WorldGenTickAccess(Function<BlockPos, TickContainerAccess<T>> containerGetter) { this.containerGetter = containerGetter; }

    @Override
    public void schedule(ScheduledTick<T> tick) {
        TickContainerAccess<T> c = containerGetter.apply(tick.pos());
        if (c != null) c.schedule(tick);
    }

    @Override
    public boolean m_183582_(BlockPos pos, T type) {
        TickContainerAccess<T> c = containerGetter.apply(pos);
        return c != null && c.m_183582_(pos, type);
    }

    @Override public int m_183574_() { return 0; }
}
