/* Stand-in for Minecraft's VillagerTrades (host, not rebuilt here): the trade listing interface villagers draw offers from. */
package net.minecraft.world.entity.npc;

import org.jetbrains.annotations.Nullable;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

public class VillagerTrades {
    /** A trade listing: asked for a fresh offer each time; null means no offer. */
    public interface ItemListing {
        @Nullable
        MerchantOffer m_213663_(Entity trader, RandomSource random);
    }
}
