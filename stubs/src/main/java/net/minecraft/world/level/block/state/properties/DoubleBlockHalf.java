/* Stand-in for Minecraft's DoubleBlockHalf (host, not rebuilt here): upper or lower half of a two-block plant/door. */
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER;

    public String getSerializedName() { return this == UPPER ? "upper" : "lower"; }

    @Override public String toString() { return getSerializedName(); }
}
