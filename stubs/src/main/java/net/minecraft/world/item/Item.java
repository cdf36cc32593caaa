/* Stand-in for Minecraft's Item (host, not rebuilt here): an item type with its id (given by Items.register). */
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class Item {
    ResourceLocation id;

    @Override
    public String toString() { return id == null ? "unregistered" : id.m_135815_(); }
}
