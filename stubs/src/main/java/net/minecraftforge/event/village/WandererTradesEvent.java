/* Stand-in for Forge's WandererTradesEvent (host, not rebuilt here): lets mods edit the wandering trader's generic and rare trades. */
package net.minecraftforge.event.village;

import java.util.*;
import net.minecraft.world.entity.npc.VillagerTrades.ItemListing;
import net.minecraftforge.eventbus.api.Event;

public class WandererTradesEvent extends Event {
    protected final List<ItemListing> generic;
    protected final List<ItemListing> rare;

    public WandererTradesEvent(List<ItemListing> generic, List<ItemListing> rare) {
        this.generic = generic;
        this.rare = rare;
    }

    public WandererTradesEvent() { this(new ArrayList<>(), new ArrayList<>()); }

    public List<ItemListing> getGenericTrades() { return generic; }

    public List<ItemListing> getRareTrades() { return rare; }
}
