/* Stand-in for Minecraft's LevelTickAccess (host, not rebuilt here): a level-wide tick scheduler view. */
package net.minecraft.world.ticks;

public interface LevelTickAccess<T> extends TickAccess<T> {
}
