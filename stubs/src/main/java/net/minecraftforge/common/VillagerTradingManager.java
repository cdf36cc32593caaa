/* Stand-in for Forge's VillagerTradingManager (host, not rebuilt here): when the server loads its trades, fires WandererTradesEvent and a VillagerTradesEvent per profession, and keeps the lists mods filled. */
package net.minecraftforge.common;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import java.util.*;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades.ItemListing;
import net.minecraftforge.event.village.*;

public final class VillagerTradingManager {
    private static final Map<VillagerProfession, Int2ObjectMap<List<ItemListing>>> TRADES = new LinkedHashMap<>();
    private static WandererTradesEvent wanderer = new WandererTradesEvent();

    private VillagerTradingManager() {}

    public static synchronized void loadTrades() {
        WandererTradesEvent w = new WandererTradesEvent();
        MinecraftForge.EVENT_BUS.post(w);
        wanderer = w;
        TRADES.clear();
        for (VillagerProfession p : VillagerProfession.all()) {
            VillagerTradesEvent e = new VillagerTradesEvent(p);
            MinecraftForge.EVENT_BUS.post(e);
            TRADES.put(p, e.getTrades());
        }
    }

    /** A profession's listings by level 1..5 (empty before loadTrades). */
    public static synchronized Int2ObjectMap<List<ItemListing>> trades(VillagerProfession p) {
        return TRADES.getOrDefault(p, VillagerTradesEvent.emptyLevels());
    }

    /** The wandering trader's rare or generic listings. */
    public static synchronized List<ItemListing> wandererTrades(boolean rare) {
        return rare ? wanderer.getRareTrades() : wanderer.getGenericTrades();
    }
}
