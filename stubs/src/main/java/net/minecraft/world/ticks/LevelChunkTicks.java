/* Stand-in for Minecraft's LevelChunkTicks (host, not rebuilt here): the scheduled ticks of one chunk, in due order,
   at most one per position and type. */
package net.minecraft.world.ticks;

import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.stream.Stream;
import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;

public class LevelChunkTicks<T> implements TickContainerAccess<T> {
    private final PriorityQueue<ScheduledTick<T>> queue = new PriorityQueue<>(ScheduledTick.DRAIN_ORDER);
    private final Set<Map.Entry<Long, T>> scheduled = new HashSet<>();

    private static <T> Map.Entry<Long, T> key(BlockPos pos, T type) { return Map.entry(pos.m_121878_(), type); }

    @Override
    public void schedule(ScheduledTick<T> tick) {
        if (scheduled.add(key(tick.pos(), tick.type()))) queue.add(tick);
    }

    @Override public boolean m_183582_(BlockPos pos, T type) { return scheduled.contains(key(pos, type)); }

    @Override public int m_183574_() { return queue.size(); }

    /** The next due tick, or null. */
    @Nullable public ScheduledTick<T> m_193189_() { return queue.peek(); }

    @Nullable
    public ScheduledTick<T> poll() {
        ScheduledTick<T> t = queue.poll();
        if (t != null) scheduled.remove(key(t.pos(), t.type()));
        return t;
    }

    @Override public Stream<ScheduledTick<T>> getAll() { return queue.stream(); }
}
