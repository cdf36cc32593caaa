/* Stand-in for Minecraft's EmptyFluid (host, not rebuilt here): the absence of fluid. */
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class EmptyFluid extends Fluid {
    private final FluidState state = new FluidState(this, 0, false);

    @Override public FluidState defaultFluidState() { return state; }

    @Override public boolean isSource(FluidState s) { return false; }

    @Override public BlockState createLegacyBlock(FluidState s) { return Blocks.f_50016_.m_49966_(); }
}
