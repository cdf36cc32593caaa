/* Stand-in for Minecraft's MapItem (host, not rebuilt here): filled maps. */
package net.minecraft.world.item;

import org.jetbrains.annotations.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapItem extends Item {
    /** New filled map centred on x,z. */
    public static ItemStack m_42886_(Level level, int x, int z, byte scale, boolean trackPosition, boolean unlimitedTracking) {
        ItemStack stack = new ItemStack(Items.FILLED_MAP);
        ResourceKey<Level> dim = level.m_46472_();
        MapItemSavedData data = MapItemSavedData.createFresh(x, z, scale, trackPosition, unlimitedTracking, dim);
        // Ids come from MapItemSavedData.store, not from the level as with Minecraft's
        // getFreeMapId and setMapData.
        int id = MapItemSavedData.store(data);
        CompoundTag tag = stack.getOrCreateTag();
        tag.m_128405_("map", id);
        // Minecraft's create puts only the "map" id in the stack tag; this stub also copies
        // centre, scale, dimension and tracking flags into "MapData".
        CompoundTag d = new CompoundTag();
        d.m_128405_("xCenter", data.centerX);
        d.m_128405_("zCenter", data.centerZ);
        d.m_128405_("scale", data.scale);
        d.m_128359_("dimension", dim.m_135782_().m_135827_() + ":" + dim.m_135782_().m_135815_());
        d.m_128379_("trackingPosition", trackPosition);
        d.m_128379_("unlimitedTracking", unlimitedTracking);
        tag.m_128365_("MapData", d);
        return stack;
    }

    /** The map id of a filled-map stack, or null. */
    @Nullable
    public static Integer getMapId(ItemStack stack) {
        CompoundTag t = stack.getTag();
        return t != null && t.m_128441_("map") ? t.m_128451_("map") : null;
    }

    @Nullable
    public static MapItemSavedData getSavedData(ItemStack stack) {
        Integer id = getMapId(stack);
        return id == null ? null : MapItemSavedData.byId(id);
    }

    /** Paints biome preview onto a map (explorer maps): water biomes blue, beaches sand, snowy white, other land green. */
    public static void m_42850_(ServerLevel level, ItemStack map) {
        MapItemSavedData data = getSavedData(map);
        if (data == null || !data.dimension.equals(level.m_46472_())) return;
        BiomeSource source = level.m_7726_().m_8481_().m_62218_();
        Climate.Sampler sampler = level.m_7726_().m_214994_().m_224579_();
        int step = 1 << data.scale;
        for (int px = 0; px < 128; px++) {
            for (int pz = 0; pz < 128; pz++) {
                int wx = data.centerX + (px - 64) * step;
                int wz = data.centerZ + (pz - 64) * step;
                Holder<Biome> biome = source.m_203407_(wx >> 2, 63 >> 2, wz >> 2, sampler);
                String path = biome.m_203543_().map(k -> k.m_135782_().m_135815_()).orElse("");
                MapColor c;
                int shade = 2;
                // Minecraft classifies by biome tags; this stub matches words in the id path, in
                // this order.
                if (path.contains("ocean")) { c = MapColor.WATER; shade = path.contains("deep") ? 0 : 1; }
                else if (path.contains("river")) c = MapColor.WATER;
                else if (path.contains("beach") || path.contains("desert")) c = MapColor.SAND;
                else if (path.contains("snow") || path.contains("frozen") || path.contains("peak")) c = MapColor.SNOW;
                else c = MapColor.GRASS;
                data.setColor(px, pz, (byte) (c.id * 4 + shade));
            }
        }
    }
}
