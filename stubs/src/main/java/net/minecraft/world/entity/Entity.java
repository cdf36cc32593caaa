/* Stand-in for Minecraft's Entity (host, not rebuilt here): something in a level (only its level is modelled). */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Entity {
    private Level level;

    protected Entity(Level level) { this.level = level; }

    /** Level the entity is in. */
    public Level m_9236_() { return level; }

}
