/* Stand-in for Minecraft's LevelAccessor (host, not rebuilt here): writes, tick scheduling, random and server of a level. */
package net.minecraft.world.level;

import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.LevelTickAccess;
import net.minecraft.world.ticks.ScheduledTick;
import net.minecraft.world.ticks.TickPriority;

public interface LevelAccessor extends LevelReader {
    /** Sets a block; flags are accepted but no neighbour updates are rebuilt. False when nothing changed. */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    /** Stores (or with null removes) the block-entity data at a position. */
    void setBlockEntityData(BlockPos pos, @Nullable CompoundTag tag);

    LevelTickAccess<Fluid> m_183324_();

    LevelTickAccess<Block> m_183326_();

    /** Game time in ticks. */
    long m_46467_();

    /** Running counter ordering ticks scheduled for the same game time. */
    long nextSubTickCount();

    @Nullable
    MinecraftServer m_7654_();

    RandomSource m_213780_();

    default void m_186469_(BlockPos pos, Fluid fluid, int delay) {
        m_183324_().schedule(new ScheduledTick<>(fluid, pos.m_7949_(), m_46467_() + delay, TickPriority.NORMAL, nextSubTickCount()));
    }

    default void scheduleTick(BlockPos pos, Block block, int delay) {
        m_183326_().schedule(new ScheduledTick<>(block, pos.m_7949_(), m_46467_() + delay, TickPriority.NORMAL, nextSubTickCount()));
    }
}
