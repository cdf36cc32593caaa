/*
 * Puts the island chart into trades. One listener appends an IslandMap listing to the wandering
 * trader's rare pool, and the other adds one under key 5 of a single profession's trade table.
 * Each time the game asks the listing for an offer, it decides afresh: it reads RuinsConfig, rolls
 * the chance, finds the island through the level's sampler, and builds the map. Any failed step
 * returns null, meaning no offer.
 */
package com.ralveza.ancientpeaks;

import com.ralveza.ancientpeaks.world.HighlandsAccess;
import com.ralveza.ancientpeaks.world.Island;
import com.ralveza.ancientpeaks.world.IslandSampler;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.event.village.WandererTradesEvent;

/**
 * Sells the Chart of the Ancient Highlands: a rare wandering trader offer and a master
 * cartographer trade, each switched on, priced and given a chance in the config.
 */
final class IslandMapTrades {

    private IslandMapTrades() {
    }

    /**
     * Called once from the mod constructor. Both listeners share the same record and differ only
     * in the cartographer flag, which picks the config keys, fallbacks and XP.
     */
    static void register() {
        MinecraftForge.EVENT_BUS.addListener((WandererTradesEvent e) ->
                e.getRareTrades().add(new IslandMap(false)));
        MinecraftForge.EVENT_BUS.addListener((VillagerTradesEvent e) -> {
            if (e.getType() == VillagerProfession.f_35588_) {
                e.getTrades().get(5).add(new IslandMap(true));
            }
        });
    }

    /** A map centred on the island with the landing cove marked, sold for emeralds and a compass. */
    record IslandMap(boolean cartographer) implements VillagerTrades.ItemListing {
        @Override
        public MerchantOffer m_213663_(Entity trader, RandomSource random) {
            // Config is read for every offer, so edits apply to newly generated offers. The
            // fallbacks (0.4 or 0.5, 32 or 40, and 1) match the spec defaults in RuinsConfig and
            // only matter before the config has loaded.
            boolean on = RuinsConfig.on(cartographer ? RuinsConfig.CARTOGRAPHER : RuinsConfig.TRADER, true);
            double chance = RuinsConfig.num(cartographer ? RuinsConfig.CARTOGRAPHER_CHANCE
                    : RuinsConfig.TRADER_CHANCE, cartographer ? 0.4 : 0.5);
            int emeralds = RuinsConfig.num(cartographer ? RuinsConfig.CARTOGRAPHER_PRICE
                    : RuinsConfig.TRADER_PRICE, cartographer ? 32 : 40);
            int uses = RuinsConfig.num(RuinsConfig.USES, 1);
            // cartographer trades are worth more XP than a trader's wandering offer
            int xp = cartographer ? 30 : 5;
            // The cheap checks come first. A disabled listing, or a draw that isn't below chance,
            // returns null before any level lookup or map creation. With chance 0, any
            // non-negative draw is rejected.
            if (!on || random.m_188501_() >= chance) return null;
            // A non-server level, another dimension, a missing sampler and a missing island all
            // give no offer.
            if (!(trader.m_9236_() instanceof ServerLevel sl)) return null;
            // the island only lies in the overworld
            if (sl.m_46472_() != Level.f_46428_) return null;
            IslandSampler s = ((HighlandsAccess) (Object) sl.m_7726_().m_214994_()).ancientpeaks$sampler();
            Island is = s == null ? null : s.island();
            if (is == null) return null;
            int[] land = is.landingCove();
            // centred on the island, with the landing cove marked
            ItemStack map = MapItem.m_42886_(sl, is.cx, is.cz, (byte) 3, true, true);
            MapItem.m_42850_(sl, map);
            MapItemSavedData.m_77925_(map, new BlockPos(land[0], 64, land[1]),
                    "landing", MapDecoration.Type.RED_X);
            map.m_41714_(Component.m_237113_("Chart of the Ancient Highlands")
                    .m_130940_(ChatFormatting.GOLD)
                    .m_130938_(st -> st.m_131155_(false)));
            // Item lore lives in the display compound as a list of JSON text strings, so the
            // component is serialized before it is wrapped in a StringTag.
            CompoundTag display = map.m_41698_("display");
            ListTag lore = new ListTag();
            lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(
                    Component.m_237113_("An island far out to sea, where the old ruins stand.")
                            .m_130940_(ChatFormatting.GRAY))));
            display.m_128365_("Lore", lore);
            // The buyer pays the configured emeralds, which the config caps at 64 so they fit one
            // stack, plus one compass. The offer allows the configured uses, gives the chosen XP,
            // and has a price multiplier of 0.2.
            return new MerchantOffer(new ItemStack(Items.f_42616_, emeralds),
                    new ItemStack(Items.f_42522_), map, uses, xp, 0.2f);
        }
    }

}
