/* Stand-in for Minecraft's LevelTicks (host, not rebuilt here): a level's tick scheduler over the chunks' containers;
   ticks run only in chunks the "may tick here" predicate accepts. */
package net.minecraft.world.ticks;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.LongPredicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public class LevelTicks<T> implements LevelTickAccess<T> {
    /** Whether ticks may run in a chunk (ChunkPos long). */
    private final LongPredicate tickCheck;
    private final Long2ObjectMap<LevelChunkTicks<T>> containers = new Long2ObjectOpenHashMap<>();

    public LevelTicks(LongPredicate tickCheck) { this.tickCheck = tickCheck; }

    public void addContainer(ChunkPos pos, LevelChunkTicks<T> ticks) { containers.put(pos.m_45588_(), ticks); }

    public void removeContainer(ChunkPos pos) { containers.remove(pos.m_45588_()); }

    private LevelChunkTicks<T> containerAt(BlockPos pos) {
        return containers.get(ChunkPos.m_151388_(pos));
    }

    /** Schedules into the chunk's container; a tick in a chunk that is not loaded is dropped. */
    @Override
    public void schedule(ScheduledTick<T> tick) {
        LevelChunkTicks<T> c = containerAt(tick.pos());
        if (c != null) c.schedule(tick);
    }

    @Override
    public boolean m_183582_(BlockPos pos, T type) {
        LevelChunkTicks<T> c = containerAt(pos);
        return c != null && c.m_183582_(pos, type);
    }

    @Override
    public int m_183574_() {
        int n = 0;
        for (LevelChunkTicks<T> c : containers.values()) n += c.m_183574_();
        return n;
    }

    /** Runs up to max ticks due by gameTime, in due order, from chunks the predicate accepts. */
    public void tick(long gameTime, int max, BiConsumer<BlockPos, T> ticker) {
        List<ScheduledTick<T>> due = new ArrayList<>();
        for (Long2ObjectMap.Entry<LevelChunkTicks<T>> e : containers.long2ObjectEntrySet()) {
            LevelChunkTicks<T> c = e.getValue();
            ScheduledTick<T> p = c.m_193189_();
            if (p == null || p.f_193378_() > gameTime || !tickCheck.test(e.getLongKey())) continue;
            while ((p = c.m_193189_()) != null && p.f_193378_() <= gameTime) due.add(c.poll());
        }
        due.sort(ScheduledTick.DRAIN_ORDER);
        for (int i = 0; i < due.size(); i++) {
            ScheduledTick<T> t = due.get(i);
            if (i >= max) { schedule(t); continue; }
            ticker.accept(t.pos(), t.type());
        }
    }
}
