/* Stand-in for Minecraft's StringRepresentable (host, not rebuilt here): an enum value with a lower-case name used in data (block state properties, JSON). */
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
