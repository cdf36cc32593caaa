/* Stand-in for Immersive Gateways' PortalDataManager (optional mod, not rebuilt here): the level's saved portal records, each a pair of gateway positions. */
package net.conczin.immersive_gateways.data;

import java.util.*;
import net.conczin.immersive_gateways.Blocks;
import net.minecraft.core.*;
import net.minecraft.nbt.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.*;
import net.minecraft.world.level.saveddata.SavedData;
import org.jetbrains.annotations.Nullable;

public class PortalDataManager extends SavedData {
    public static final String NAME = "immersive_gateways_portals";
    /** How far a generated partner lies from the gateway, in blocks. */
    public static final int MIN_DISTANCE = 1000, MAX_DISTANCE = 3000;

    private final List<PortalPair> pairs = new ArrayList<>();

    /** The gateway at pos asks for its partner: the recorded pair, else with generate a newly built partner; else null. */
    @Nullable
    public static PortalPair search(ServerLevel level, BlockPos pos, boolean generate) {
        PortalDataManager data = getState(level);
        PortalPair found = data.search(pos);
        if (found != null || !generate) return found;
        BlockPos other = buildPartner(level, pos);
        if (other == null) return null;
        data.add(new PortalPair(pos.m_7949_(), other));
        return data.search(pos);
    }

    /** The recorded pair with an end at pos, or null. */
    @Nullable
    public synchronized PortalPair search(BlockPos pos) {
        for (PortalPair p : pairs) if (p.a().equals(pos) || p.b().equals(pos)) return p;
        return null;
    }

    public static PortalDataManager getState(ServerLevel level) {
        return level.m_8895_().m_164861_(PortalDataManager::load, PortalDataManager::new, NAME);
    }

    /** Links the two gateways to each other (replacing any links either had). */
    public static void addManualConnection(ServerLevel level, BlockPos from, BlockPos to) {
        getState(level).add(new PortalPair(from.m_7949_(), to.m_7949_()));
    }

    public synchronized void add(PortalPair pair) {
        pairs.removeIf(p -> p.touches(pair.a()) || p.touches(pair.b()));
        pairs.add(pair);
        m_77762_();
    }

    public static PortalDataManager load(CompoundTag tag) {
        PortalDataManager d = new PortalDataManager();
        ListTag list = tag.m_128437_("pairs", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            d.pairs.add(new PortalPair(new BlockPos(t.m_128451_("ax"), t.m_128451_("ay"), t.m_128451_("az")),
                    new BlockPos(t.m_128451_("bx"), t.m_128451_("by"), t.m_128451_("bz"))));
        }
        return d;
    }

    @Override
    public synchronized CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (PortalPair p : pairs) {
            CompoundTag t = new CompoundTag();
            t.m_128405_("ax", p.a().m_123341_());
            t.m_128405_("ay", p.a().m_123342_());
            t.m_128405_("az", p.a().m_123343_());
            t.m_128405_("bx", p.b().m_123341_());
            t.m_128405_("by", p.b().m_123342_());
            t.m_128405_("bz", p.b().m_123343_());
            list.add(t);
        }
        tag.m_128365_("pairs", list);
        return tag;
    }

    /** Builds a partner gateway at a spot chosen from the seed and pos; returns its gateway block, or null. */
    @Nullable
    static BlockPos buildPartner(ServerLevel level, BlockPos pos) {
        long h = mix(level.m_7328_() ^ mix(pos.m_123341_() * 31L + pos.m_123343_() * 0x9E3779B97F4A7C15L + pos.m_123342_()));
        double angle = (h >>> 11) * 0x1.0p-53 * 2 * Math.PI;
        h = mix(h);
        double dist = MIN_DISTANCE + (h >>> 11) * 0x1.0p-53 * (MAX_DISTANCE - MIN_DISTANCE);
        int cx = pos.m_123341_() + (int) Math.round(Math.cos(angle) * dist);
        int cz = pos.m_123343_() + (int) Math.round(Math.sin(angle) * dist);
        level.m_6325_(cx >> 4, cz >> 4);
        StructureTemplate t = level.m_215082_().m_230407_(new ResourceLocation("immersive_gateways",
                "plains/" + (1 + Math.floorMod(cx ^ cz, 2)))).orElse(null);
        if (t != null) {
            Vec3i size = t.m_163801_();
            for (int ox = -1; ox <= 1; ox++)
                for (int oz = -1; oz <= 1; oz++)
                    level.m_6325_((cx >> 4) + ox * Math.max(1, size.m_123341_() >> 4), (cz >> 4) + oz * Math.max(1, size.m_123343_() >> 4));
            int ground = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, cx, cz);
            BlockPos origin = new BlockPos(cx - size.m_123341_() / 2, ground - 9, cz - size.m_123343_() / 2);
            t.m_230328_(level, origin, origin, new StructurePlaceSettings(), level.f_46441_, 2);
            BlockPos best = null;
            for (BlockPos p : BlockPos.m_121940_(origin, origin.m_7918_(size.m_123341_() - 1, size.m_123342_() - 1, size.m_123343_() - 1)))
                if (level.m_8055_(p).m_60734_() == Blocks.GATEWAY && (best == null || p.m_123342_() < best.m_123342_()))
                    best = p.m_7949_();
            if (best != null) return best;
        }
        // No template to build from: a lone gateway block on the surface.
        BlockPos at = new BlockPos(cx, level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, cx, cz), cz);
        level.m_7731_(at, Blocks.GATEWAY.m_49966_(), 3);
        return at;
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** Two linked gateways. */
    public record PortalPair(BlockPos a, BlockPos b) {
        public boolean touches(BlockPos pos) { return a.equals(pos) || b.equals(pos); }

        /** The end opposite pos (a when pos is not the a end). */
        public BlockPos other(BlockPos pos) { return a.equals(pos) ? b : a; }
    }
}
