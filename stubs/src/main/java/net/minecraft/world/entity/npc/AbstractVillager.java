/* Stand-in for Minecraft's AbstractVillager (host, not rebuilt here): a trading entity. */
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends Entity {
    protected AbstractVillager(Level level) { super(level); }
}
