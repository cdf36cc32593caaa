/* Stand-in for Minecraft's Villager (host, not rebuilt here): a villager with a profession. */
package net.minecraft.world.entity.npc;

import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private VillagerProfession profession;

    public Villager(Level level, VillagerProfession profession) {
        super(level);
        this.profession = profession;
    }

    public Villager(Level level) { this(level, VillagerProfession.NONE); }

    public VillagerProfession getProfession() { return profession; }

    public void setProfession(VillagerProfession profession) { this.profession = profession; }
}
