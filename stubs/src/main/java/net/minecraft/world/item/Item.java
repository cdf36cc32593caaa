/* Stand-in for Minecraft's Item (host, not rebuilt here): an item type with its id (given by Items.register) and stack size. */
package net.minecraft.world.item;

import java.util.Locale;
import net.minecraft.resources.ResourceLocation;

public class Item {
    ResourceLocation id;
    private final int maxStackSize;

    public Item() { this(64); }

    public Item(int maxStackSize) { this.maxStackSize = maxStackSize; }

    public int getMaxStackSize() { return maxStackSize; }

    public String getDescriptionId() {
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
    }

    /** Plain English name from the id, e.g. "Filled Map". */
    public String englishName() {
        if (id == null) return "Unregistered Item";
        StringBuilder sb = new StringBuilder();
        for (String w : id.m_135815_().split("_")) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(w.substring(0, 1).toUpperCase(Locale.ROOT)).append(w.substring(1));
        }
        return sb.toString();
    }

    @Override
    public String toString() { return id == null ? "unregistered" : id.m_135815_(); }
}
