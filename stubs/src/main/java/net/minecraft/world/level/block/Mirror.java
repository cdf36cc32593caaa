/* Stand-in for Minecraft's Mirror (host, not rebuilt here): template mirroring; LEFT_RIGHT flips z (north/south),
   FRONT_BACK flips x (east/west). */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    public Direction mirror(Direction dir) {
        if (this == LEFT_RIGHT && dir.getAxis() == Direction.Axis.Z) return dir.m_122424_();
        if (this == FRONT_BACK && dir.getAxis() == Direction.Axis.X) return dir.m_122424_();
        return dir;
    }
}
