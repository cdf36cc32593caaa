/* Stand-in for Minecraft's Items (host, not rebuilt here): the items the stand-in knows, each registered under its id. */
package net.minecraft.world.item;

import java.util.*;
import net.minecraft.resources.ResourceLocation;

public class Items {
    private static final Map<String, Item> BY_ID = new LinkedHashMap<>();

    public static final Item AIR = register("air", new Item());
    /** Emerald item. */
    public static final Item f_42616_ = register("emerald", new Item());
    /** Compass item. */
    public static final Item f_42522_ = register("compass", new Item());
    public static final Item MAP = register("map", new Item());
    public static final Item FILLED_MAP = register("filled_map", new MapItem());

    public static synchronized <T extends Item> T register(String id, T item) {
        ResourceLocation rl = new ResourceLocation(id.contains(":") ? id : "minecraft:" + id);
        String key = rl.m_135827_() + ":" + rl.m_135815_();
        if (BY_ID.containsKey(key)) throw new IllegalStateException("Duplicate item id " + key);
        item.id = rl;
        BY_ID.put(key, item);
        return item;
    }

}
