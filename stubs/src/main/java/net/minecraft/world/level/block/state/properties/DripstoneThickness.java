/* Stand-in for Minecraft's DripstoneThickness (host, not rebuilt here): segment of a pointed dripstone column, tip to base. */
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

public enum DripstoneThickness {
    TIP_MERGE, TIP, FRUSTUM, MIDDLE, BASE;

    public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }

    @Override public String toString() { return getSerializedName(); }
}
