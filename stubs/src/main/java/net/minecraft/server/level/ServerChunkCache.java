/* Stand-in for Minecraft's ServerChunkCache (host, not rebuilt here): a server level's chunk source: its generator and
   noise RandomState, chunk tickets and forced chunks, and which chunks are loaded/ticking from them. Ticket levels
   follow the host: a ticket of distance d gives level 33 - d at its chunk, +1 per ring outward (forced chunks count
   as distance 2); level <= 33 loads, <= 32 ticks blocks, <= 31 ticks entities. */
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    public static final int LOADED = 33, BLOCK_TICKING = 32, ENTITY_TICKING = 31;
    /** Chunks loaded from tickets per tick, so ticketed areas load in the background. */
    private static final int LOADS_PER_TICK = 4;

    private record Ticket(TicketType<?> type, long pos, int level, Object value, long created) {}

    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final List<Ticket> tickets = new ArrayList<>();
    private final LongLinkedOpenHashSet forced = new LongLinkedOpenHashSet();
    private Long2IntMap levels;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
    }

    public ChunkGenerator m_8481_() { return generator; }

    public RandomState m_214994_() { return randomState; }

    /** Adds a ticket (refreshing an equal one) around pos; it loads the chunks within distance. */
    @SuppressWarnings("unchecked")
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        int lvl = LOADED - distance;
        long p = pos.m_45588_();
        for (Iterator<Ticket> it = tickets.iterator(); it.hasNext(); ) {
            Ticket t = it.next();
            if (t.type == type && t.pos == p && t.level == lvl && type.getComparator().compare((T) t.value, value) == 0) it.remove();
        }
        tickets.add(new Ticket(type, p, lvl, value, level.m_46467_()));
        levels = null;
    }

    /** Adds or removes a forced chunk; true when the set changed. */
    public boolean updateChunkForced(ChunkPos pos, boolean add) {
        boolean changed = add ? forced.add(pos.m_45588_()) : forced.remove(pos.m_45588_());
        if (changed) levels = null;
        return changed;
    }

    private Long2IntMap levels() {
        if (levels == null) {
            Long2IntOpenHashMap m = new Long2IntOpenHashMap();
            m.defaultReturnValue(Integer.MAX_VALUE);
            for (Ticket t : tickets) spread(m, t.pos, t.level);
            for (long f : forced) spread(m, f, ENTITY_TICKING);
            levels = m;
        }
        return levels;
    }

    private static void spread(Long2IntMap m, long pos, int lvl) {
        int cx = ChunkPos.m_45592_(pos), cz = ChunkPos.m_45602_(pos), r = LOADED - lvl;
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++) {
                long k = ChunkPos.m_45589_(cx + dx, cz + dz);
                int l = lvl + Math.max(Math.abs(dx), Math.abs(dz));
                if (l < m.get(k)) m.put(k, l);
            }
    }

    /** Ticket level of a chunk (Integer.MAX_VALUE when no ticket reaches it). */
    public int ticketLevel(long chunkPos) { return levels().get(chunkPos); }

    /** True if the chunk is loaded and block-ticking. */
    public boolean m_143239_(long chunkPos) {
        return ticketLevel(chunkPos) <= BLOCK_TICKING && level.getChunkIfLoaded(ChunkPos.m_45592_(chunkPos), ChunkPos.m_45602_(chunkPos)) != null;
    }

    /** True if the chunk is loaded and entity-ticking. */
    public boolean isEntityTicking(long chunkPos) {
        return ticketLevel(chunkPos) <= ENTITY_TICKING && level.getChunkIfLoaded(ChunkPos.m_45592_(chunkPos), ChunkPos.m_45602_(chunkPos)) != null;
    }

    /** Drops expired tickets and loads a few not yet loaded chunks that tickets reach. */
    public void tick() {
        long now = level.m_46467_();
        if (tickets.removeIf(t -> t.type.timeout() > 0 && now - t.created >= t.type.timeout())) levels = null;
        List<long[]> todo = new ArrayList<>();
        for (Long2IntMap.Entry e : levels().long2IntEntrySet()) {
            long k = e.getLongKey();
            if (e.getIntValue() <= LOADED && level.getChunkIfLoaded(ChunkPos.m_45592_(k), ChunkPos.m_45602_(k)) == null)
                todo.add(new long[]{e.getIntValue(), k});
        }
        todo.sort(java.util.Comparator.comparingLong(t -> t[0]));
        for (int i = 0; i < Math.min(LOADS_PER_TICK, todo.size()); i++)
            level.getChunkNow(ChunkPos.m_45592_(todo.get(i)[1]), ChunkPos.m_45602_(todo.get(i)[1]));
    }
}
