package com.ralveza.ancientpeaks.compat;

import com.ralveza.ancientpeaks.AncientPeaks;
import com.ralveza.ancientpeaks.structure.AnchoredStructure;
import com.ralveza.ancientpeaks.world.HighlandsAccess;
import com.ralveza.ancientpeaks.world.Island;
import com.ralveza.ancientpeaks.world.IslandSampler;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.conczin.immersive_gateways.Blocks;
import net.conczin.immersive_gateways.data.PortalDataManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Immersive Gateways compatibility: when a gateway inside a Highland Gateway
 * ruin asks for a partner, we answer with a frame we built on the nearest
 * island, so the other end lands somewhere new.
 */
public final class GatewayLink {

    public static final ResourceKey<Structure> HIGHLAND_GATEWAY = ResourceKey.m_135785_(Registries.f_256944_,
            new ResourceLocation("ancientpeaks", "highland_gateway"));


    /** Runs a task on the world's server thread, waiting for it when called
     *  from any other thread. */
    static <T> T onServer(ServerLevel level, Supplier<T> task) {
        // Already on the server thread, the task runs inline. Queuing it and joining from that
        // same thread would wait on work only that thread can do.
        if (level.m_7654_().m_18695_()) return task.get();
        return level.m_7654_().m_18691_(task).join();
    }

    /**
     * "Where does the gateway at this position lead?"
     * Returns the pair to arrive through, or null to stay out.
     */
    public static PortalDataManager.PortalPair link(ServerLevel level, BlockPos pos) {
        // Whether the gateway stands inside a Highland Gateway ruin, checked
        // on the server thread and logged.
        boolean ours = onServer(level, () -> level.m_9598_()
                .m_175515_(Registries.f_256944_)
                .m_203636_(HIGHLAND_GATEWAY)
                .map(holder -> level.m_215010_().m_220524_(pos, holder.m_203334_()).m_73603_()
                        || level.m_215010_().m_220494_(pos, holder.m_203334_()).m_73603_())
                .orElse(false));
        AncientPeaks.LOGGER.info("Gateway at {} asks for a partner; inside a Highland Gateway ruin: {}", pos, ours);
        if (!ours) return null;

        // Nearest island by its centre, searching the sectors around the gateway.
        IslandSampler sampler = ((HighlandsAccess) (Object) level.m_7726_().m_214994_()).ancientpeaks$sampler();
        // There is no sampler when the chunk generator does not provide one, and then no island
        // can be chosen.
        if (sampler == null) return null;
        Island best = null;
        double bestD = Double.MAX_VALUE;
        // Sectors are 20000 blocks wide. floorDiv keeps negative coordinates in the right sector,
        // so x = -1 falls in sector -1, not 0. The loop searches the 5 by 5 block of sectors
        // around the gateway.
        int sx = Math.floorDiv(pos.m_123341_(), IslandSampler.SECTOR), sz = Math.floorDiv(pos.m_123343_(), IslandSampler.SECTOR);
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            Island i = sampler.islandInSector(sx + dx, sz + dz);
            if (i == null) continue;
            // Horizontal distance to the island centre only; height is ignored.
            double d = Math.hypot(i.cx - pos.m_123341_(), i.cz - pos.m_123343_());
            if (d < bestD) { bestD = d; best = i; }
        }
        if (best == null) return null;

        BlockPos other = buildIslandGateway(level, sampler, best);
        if (other == null) return null;

        PortalDataManager.addManualConnection(level, pos, other);
        AncientPeaks.LOGGER.info("Highland gateway at {} linked to island gateway at {}", pos, other);
        // The pair is looked up again after the connection is registered, so the caller gets
        // Immersive Gateways' own record.
        return PortalDataManager.getState(level).search(pos);
    }

    /** Ticket type for the island's gateway landings, expiring after 3600 ticks. */
    static final TicketType<ChunkPos> LANDING =
            TicketType.m_9465_("ancientpeaks_landing",
                    Comparator.comparingLong(ChunkPos::m_45588_), 3600);

    /** Files region tickets on the island's gateway landings, so normal
     *  ticking loads those chunks in the background. */
    public static void warmUp(ServerLevel level) {
        try {
            IslandSampler sampler = ((HighlandsAccess) (Object)
                    level.m_7726_().m_214994_()).ancientpeaks$sampler();
            Island isl = sampler == null ? null : sampler.island();
            if (isl == null) return;
            List<int[]> slots = sampler.findLandings(isl, 8);
            for (int[] s : slots) {
                // Slots hold x, y, z, and only x and z pick the chunk. Shifting by 4 floors, so x
                // = -17 gives chunk -2.
                ChunkPos c = new ChunkPos(s[0] >> 4, s[2] >> 4);
                level.m_7726_().m_8387_(LANDING, c, 2, c);
            }
            AncientPeaks.LOGGER.info("Preparing the island's {} gateway landings in the background"
                    + " (island at {}, {})", slots.size(), isl.cx, isl.cz);
        } catch (RuntimeException e) {
            AncientPeaks.LOGGER.warn("Could not prepare the island landings", e);
        }
    }

    // ── Island gateways ────────────────────────────────────────────────
    // How many gateways each island (keyed by its centre) has received,
    // kept in the world's saved data.

    static final class Used extends SavedData {
        final Map<String, Integer> count = new HashMap<>();

        static Used load(CompoundTag tag) {
            Used u = new Used();
            for (String k : tag.m_128431_()) u.count.put(k, tag.m_128451_(k));
            return u;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            count.forEach(tag::m_128405_);
            return tag;
        }
    }

    static Used used(ServerLevel level) {
        return level.m_8895_().m_164861_(Used::load, Used::new, "ancientpeaks_island_gateways");
    }

    public static BlockPos buildIslandGateway(ServerLevel level, IslandSampler sampler, Island island) {
        // Islands are keyed by centre, for example "1200,-3400". This must match the keys already
        // in the saved counts.
        String key = island.cx + "," + island.cz;

        // Take the next landing, cycling, so portals are not stacked on one pad.
        List<int[]> slots = sampler.findLandings(island, 8);

        // Cycle through the island's pads, and remember how many have been
        // used — in the world's saved data, so a restart places the next one
        // rather than standing another in the same place.
        int placed = onServer(level, () -> {
            Used state = used(level);
            int n = state.count.getOrDefault(key, 0);
            state.count.put(key, n + 1);
            state.m_77762_();
            return n;
        });

        // Cycles through the pads. With 8 slots, gateway number 9 reuses slot 1.
        int[] slot = slots.get(placed % slots.size());
        try {
            BlockPos g = onServer(level, () -> placeGatewayTemplate(level, slot[0], slot[2]));
            AncientPeaks.LOGGER.info("Island gateway #{} placed at {}", placed, g);
            return g;
        } catch (Throwable e) {
            AncientPeaks.LOGGER.error("Could not place the island gateway at {},{}",
                    slot[0], slot[2], e);
            return null;
        }
    }

    /** Places one of Immersive Gateways' own plains templates at the given
     *  column, nine blocks below the surface and run through our
     *  gateway_ground processors, then the gateway companion at its core.
     *  Returns the lowest gateway block of the template, or null. */
    static BlockPos placeGatewayTemplate(ServerLevel level, int cx, int cz) {
        StructureTemplateManager mgr = level.m_215082_();
        // plains/1 or plains/2, chosen from the column.
        StructureTemplate t = mgr.m_230407_(new ResourceLocation("immersive_gateways",
                "plains/" + (1 + Math.floorMod(cx ^ cz, 2)))).orElse(null);
        if (t == null) return null;
        Vec3i size = t.m_163801_();

        // Load the chunks around the footprint before reading the height.
        for (int ox = -1; ox <= 1; ox++)
            for (int oz = -1; oz <= 1; oz++)
                level.m_6325_((cx >> 4) + ox * Math.max(1, size.m_123341_() >> 4),
                        (cz >> 4) + oz * Math.max(1, size.m_123343_() >> 4));
        int ground = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, cx, cz);
        int y0 = ground - 9;

        // Centres the footprint on the column. A width of 15 starts 7 blocks west of cx.
        BlockPos origin = new BlockPos(cx - size.m_123341_() / 2, y0, cz - size.m_123343_() / 2);
        StructurePlaceSettings settings = new StructurePlaceSettings();
        // Apply our gateway_ground processors, if the list exists.
        level.m_9598_().m_175515_(Registries.f_257011_)
                .m_6612_(new ResourceLocation("ancientpeaks", "gateway_ground"))
                .ifPresent(ps -> ps.m_74425_().forEach(settings::m_74383_));
        t.m_230328_(level, origin, origin, settings, level.f_46441_, 2);

        // The lowest gateway block in the placed template is the portal's core.
        BlockPos best = null;
        // Scans the whole template box. The iterator reuses one mutable position, so the match is
        // copied with m_7949_ before it is kept.
        for (BlockPos p : BlockPos.m_121940_(origin, origin.m_7918_(size.m_123341_() - 1, size.m_123342_() - 1, size.m_123343_() - 1)))
            if (level.m_8055_(p).m_60734_() == Blocks.GATEWAY && (best == null || p.m_123342_() < best.m_123342_()))
                best = p.m_7949_();
        // Null when the template produced no gateway block. Nothing links, even though the
        // template has already been placed.
        if (best == null) return null;

        // The companion structure at the gate's core; a failure here still
        // leaves the gate itself in place.
        try {
            AnchoredStructure.placeNow(level,
                    new ResourceLocation("ancientpeaks", "modular/gateway_companion"), best);
        } catch (Throwable e) {
            AncientPeaks.LOGGER.error("Could not place the gateway companion", e);
        }
        return best;
    }

}
