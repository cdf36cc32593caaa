/* Stand-in for Minecraft's ScheduledTick (host, not rebuilt here): one scheduled block or fluid tick. */
package net.minecraft.world.ticks;

import java.util.Comparator;
import net.minecraft.core.BlockPos;

/** f_193378_ is the game time at which the tick fires. */
public record ScheduledTick<T>(T type, BlockPos pos, long f_193378_, TickPriority priority, long subTickOrder) {
    /** Due order: trigger time, then priority, then scheduling order. */
    public static final Comparator<ScheduledTick<?>> DRAIN_ORDER = Comparator
            .<ScheduledTick<?>>comparingLong(ScheduledTick::f_193378_)
            .thenComparing(ScheduledTick::priority)
            .thenComparingLong(ScheduledTick::subTickOrder);

    public long triggerTick() { return f_193378_; }
}
