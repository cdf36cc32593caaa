/* Stand-in for Minecraft's TickContainerAccess (host, not rebuilt here): a per-chunk tick container view. */
package net.minecraft.world.ticks;

import java.util.stream.Stream;

public interface TickContainerAccess<T> extends TickAccess<T> {
    Stream<ScheduledTick<T>> getAll();
}
