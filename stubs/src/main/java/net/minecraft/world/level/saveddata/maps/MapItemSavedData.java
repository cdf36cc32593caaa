/* Stand-in for Minecraft's MapItemSavedData (host, not rebuilt here): a map's centre, scale, dimension, 128x128 colours and decorations. */
package net.minecraft.world.level.saveddata.maps;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;

/**
 * Not a SavedData in this stub and held only in a static in-memory map, so maps are never written
 * to disk; the host keeps each map as saved data in the overworld's storage.
 */
public class MapItemSavedData {
    private static final Map<Integer, MapItemSavedData> BY_ID = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public final int centerX;
    public final int centerZ;
    public final ResourceKey<Level> dimension;
    public final boolean trackingPosition;
    public final boolean unlimitedTracking;
    public final byte scale;
    public final byte[] colors = new byte[128 * 128];
    private final Map<String, MapDecoration> decorations = Collections.synchronizedMap(new LinkedHashMap<>());

    private MapItemSavedData(int x, int z, byte scale, boolean track, boolean unlimited, ResourceKey<Level> dimension) {
        this.centerX = x;
        this.centerZ = z;
        this.scale = (byte) Math.max(0, Math.min(4, scale));
        this.trackingPosition = track;
        this.unlimitedTracking = unlimited;
        this.dimension = dimension;
    }

    public static MapItemSavedData createFresh(int x, int z, byte scale, boolean track, boolean unlimited,
                                               ResourceKey<Level> dimension) {
        return new MapItemSavedData(x, z, scale, track, unlimited, dimension);
    }

    /** Stores map data under a fresh id and returns the id. */
    public static int store(MapItemSavedData data) {
        // Ids start at 0 and only count up within one run here; the host takes the next free id
        // from a map counter saved with the world.
        int id = NEXT_ID.getAndIncrement();
        BY_ID.put(id, data);
        return id;
    }

    public static MapItemSavedData byId(int id) { return BY_ID.get(id); }

    public void setColor(int x, int z, byte color) { colors[x + z * 128] = color; }

    /** Adds a decoration marker to a map stack (stack tag "Decorations": {id, type, x, z, rot}) and to its data. */
    public static void m_77925_(ItemStack map, BlockPos pos, String id, MapDecoration.Type type) {
        CompoundTag tag = map.getOrCreateTag();
        ListTag list;
        if (tag.m_128441_("Decorations")) {
            list = tag.m_128437_("Decorations", 10);
        } else {
            list = new ListTag();
            tag.m_128365_("Decorations", list);
        }
        CompoundTag c = new CompoundTag();
        c.m_128405_("type", type.getIcon());
        c.m_128359_("id", id);
        c.m_128405_("x", pos.m_123341_());
        c.m_128405_("z", pos.m_123343_());
        c.m_128405_("rot", 180);
        list.add(c);
        MapItemSavedData data = MapItem.getSavedData(map);
        if (data != null) data.addDecoration(id, type, pos.m_123341_(), pos.m_123343_(), 180);
    }

    /** Places a decoration at world x,z (map coordinates are twice the pixel offset from the centre, clamped). */
    public void addDecoration(String id, MapDecoration.Type type, int worldX, int worldZ, int rotDegrees) {
        int step = 1 << scale;
        int mx = (int) Math.max(-128, Math.min(127, Math.floor((worldX - centerX) * 2.0 / step)));
        int mz = (int) Math.max(-128, Math.min(127, Math.floor((worldZ - centerZ) * 2.0 / step)));
        byte rot = (byte) Math.floorMod(Math.round(rotDegrees * 16 / 360.0f), 16);
        decorations.put(id, new MapDecoration(type, (byte) mx, (byte) mz, rot));
    }
}
