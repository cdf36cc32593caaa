/*
 * Exercises the chart listings that VillagerTradingManager returns for the wandering trader and
 * for the level-5 cartographer. Every test uses one shared server, started from trades-world with
 * seed 7. Each test asks a listing for an offer with a RandomSource seeded 1, so the results
 * repeat. A null offer means the listing declined. Both chances are reset to 1.0 before every
 * test, so an offer is refused only by what that test changes: a zero chance, a disabled
 * cartographer or another dimension.
 */
package com.ralveza.ancientpeaks;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades.ItemListing;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.VillagerTradingManager;
import com.ralveza.ancientpeaks.world.Island;
import com.ralveza.ancientpeaks.world.IslandSampler;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The trades (issue 10): the chart offered through the server's trade lists. */
class IslandMapTradesTest {
    static final MinecraftServer SERVER;
    static {
        // Mods are loaded before the server starts; the empty list adds no extra mod folders.
        Main.loadMods(List.of());
        SERVER = Main.start(Path.of("trades-world"), 7L, List.of());
    }
    static final ServerLevel OVERWORLD = SERVER.m_129783_();

    @BeforeEach
    void sure() {
        // With a chance of 1.0 every roll succeeds. Because this reset runs before each test, the
        // 0.0 set in chance0GivesNone does not carry into other tests.
        RuinsConfig.TRADER_CHANCE.set(1.0);
        RuinsConfig.CARTOGRAPHER_CHANCE.set(1.0);
    }

    /**
     * The wanderer's chart is the first entry of the list returned for true.
     */
    static ItemListing wanderer() { return VillagerTradingManager.wandererTrades(true).get(0); }

    /**
     * Entry 5 of the cartographer's per-level lists holds the chart, and it is that list's first
     * listing.
     */
    static ItemListing cartographer() { return VillagerTradingManager.trades(VillagerProfession.f_35588_).get(5).get(0); }

    @Test
    void theWanderingTraderSellsTheChartWithTheLandingMarked() {
        MerchantOffer o = wanderer().m_213663_(new WanderingTrader(OVERWORLD), RandomSource.create(1));
        assertEquals(Items.f_42616_, o.getBaseCostA().getItem());
        assertEquals(40, o.getBaseCostA().getCount());
        assertEquals(Items.f_42522_, o.getCostB().getItem());
        assertEquals(5, o.getXp());
        assertEquals(0.2f, o.getPriceMultiplier());
        CompoundTag tag = o.getResult().getTag();
        assertTrue(tag.m_128469_("display").m_128461_("Name").contains("Chart of the Ancient Highlands"));
        assertEquals(1, tag.m_128469_("display").m_128437_("Lore", 8).size());
        // The expected marker comes from the island that IslandSampler.ACTIVE currently picks, so
        // the chart's decoration must carry that island's landing cove x and z.
        Island is = IslandSampler.ACTIVE.island();
        CompoundTag mark = tag.m_128437_("Decorations", 10).m_128728_(0);
        assertEquals("landing", mark.m_128461_("id"));
        assertEquals(is.landingCove()[0], mark.m_128451_("x"));
        assertEquals(is.landingCove()[1], mark.m_128451_("z"));
    }

    @Test
    void theCartographerHasItsOwnKeysAndXpOnlyAtLevel5() {
        // The price set here must show up as the offer's cost count.
        RuinsConfig.CARTOGRAPHER_PRICE.set(20);
        MerchantOffer o = cartographer().m_213663_(new Villager(OVERWORLD, VillagerProfession.f_35588_), RandomSource.create(1));
        assertEquals(20, o.getBaseCostA().getCount());
        assertEquals(30, o.getXp());
        // Turning the cartographer off must null only its own offer; the wanderer's listing still
        // gives one.
        RuinsConfig.CARTOGRAPHER.set(false);
        assertNull(cartographer().m_213663_(new Villager(OVERWORLD, VillagerProfession.f_35588_), RandomSource.create(1)));
        assertNotNull(wanderer().m_213663_(new WanderingTrader(OVERWORLD), RandomSource.create(1)));
        RuinsConfig.CARTOGRAPHER.set(true);
        // The chart is added only at entry 5. The cartographer's entry 4 and another profession's
        // entry 5 stay empty.
        assertTrue(VillagerTradingManager.trades(VillagerProfession.f_35588_).get(4).isEmpty());
        assertTrue(VillagerTradingManager.trades(VillagerProfession.FARMER).get(5).isEmpty());
    }

    @Test
    void chance0GivesNone() {
        RuinsConfig.TRADER_CHANCE.set(0.0);
        assertNull(wanderer().m_213663_(new WanderingTrader(OVERWORLD), RandomSource.create(1)));
    }

    @Test
    void anotherDimensionGivesNone() {
        // A level made under the the_nether key stands for another dimension, and the wanderer
        // there offers no chart.
        ServerLevel nether = new ServerLevel(SERVER, ResourceKey.m_135785_(Level.DIMENSION, new ResourceLocation("the_nether")),
                OVERWORLD.m_7726_().m_8481_(), OVERWORLD.m_7726_().m_214994_(), 7L);
        assertNull(wanderer().m_213663_(new WanderingTrader(nether), RandomSource.create(1)));
    }
}
