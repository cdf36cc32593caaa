/* Stand-in for Minecraft's WanderingTrader (host, not rebuilt here): the wandering trader. */
package net.minecraft.world.entity.npc;

import net.minecraft.world.level.Level;

public class WanderingTrader extends AbstractVillager {
    public WanderingTrader(Level level) { super(level); }
}
