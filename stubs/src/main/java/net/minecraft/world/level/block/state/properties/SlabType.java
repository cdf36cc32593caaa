/* Stand-in for Minecraft's SlabType (host, not rebuilt here): bottom, top or double slab. */
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

public enum SlabType {
    TOP, BOTTOM, DOUBLE;

    public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }

    @Override public String toString() { return getSerializedName(); }
}
