/* Stand-in for Minecraft's WanderingTrader (host, not rebuilt here): the wandering trader, asking its listings for offers. */
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class WanderingTrader extends Entity {
    public WanderingTrader(Level level) { super(level); }
}
