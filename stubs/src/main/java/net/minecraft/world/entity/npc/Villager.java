/* Stand-in for Minecraft's Villager (host, not rebuilt here): a villager of a profession, asking its listings for offers. */
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Villager extends Entity {
    private final VillagerProfession profession;

    public Villager(Level level, VillagerProfession profession) {
        super(level);
        this.profession = profession;
    }

    public VillagerProfession getProfession() { return profession; }
}
