/* Stand-in for Minecraft's ChestType (host, not rebuilt here): single chest or one half of a double chest. */
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

public enum ChestType {
    SINGLE, LEFT, RIGHT;

    public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }

    @Override public String toString() { return getSerializedName(); }
}
