/* Stand-in for Forge's VillagerTradesEvent (host, not rebuilt here): lets mods edit one profession's trades, by level 1..5. */
package net.minecraftforge.event.village;

import it.unimi.dsi.fastutil.ints.*;
import java.util.*;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades.ItemListing;
import net.minecraftforge.eventbus.api.Event;

public class VillagerTradesEvent extends Event {
    protected final Int2ObjectMap<List<ItemListing>> trades;
    protected final VillagerProfession type;

    public VillagerTradesEvent(Int2ObjectMap<List<ItemListing>> trades, VillagerProfession type) {
        this.trades = trades;
        this.type = type;
    }

    /** A fresh event whose five levels start as empty mutable lists. */
    public VillagerTradesEvent(VillagerProfession type) { this(emptyLevels(), type); }

    public static Int2ObjectMap<List<ItemListing>> emptyLevels() {
        Int2ObjectMap<List<ItemListing>> m = new Int2ObjectOpenHashMap<>();
        for (int level = 1; level <= 5; level++) m.put(level, new ArrayList<>());
        return m;
    }

    public Int2ObjectMap<List<ItemListing>> getTrades() { return trades; }

    public VillagerProfession getType() { return type; }
}
