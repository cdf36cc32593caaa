/* Stand-in for Minecraft's Rotation (host, not rebuilt here): quarter turns about the vertical axis, clockwise seen from above. */
package net.minecraft.world.level.block;


public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

}
