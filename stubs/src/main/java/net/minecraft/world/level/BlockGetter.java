/* Stand-in for Minecraft's BlockGetter (host, not rebuilt here): reads block and fluid states by position. */
package net.minecraft.world.level;

import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockGetter extends LevelHeightAccessor {
    BlockState m_8055_(BlockPos pos);

    FluidState m_6425_(BlockPos pos);

    /** Block-entity data stored at a position (the stand-in keeps block entities as plain NBT), or null. */
    @Nullable
    default CompoundTag getBlockEntityData(BlockPos pos) { return null; }
}
