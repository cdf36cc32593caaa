/* Stand-in for Minecraft's Fluid (host, not rebuilt here): a fluid type (empty, water, lava); each knows its id and its interned states. */
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.*;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    ResourceLocation id;

    protected Fluid() {}

    public ResourceLocation id() { return id; }

    /** The fluid's default state (a source for source fluids, full flowing otherwise, empty for EMPTY). */
    public abstract FluidState defaultFluidState();

    public abstract boolean isSource(FluidState state);

    /** Same fluid family (water source and flowing water are the same). */
    public boolean isSame(Fluid other) { return other == this; }

    public boolean is(TagKey<Fluid> tag) { return FluidTags.contains(tag, this); }

    /** The block that stands for this fluid state in the world (water block with its level, or air). */
    public abstract BlockState createLegacyBlock(FluidState state);

    /** Runs a scheduled fluid tick at pos (spreading, drying up); the empty fluid does nothing. */
    public void tick(net.minecraft.world.level.LevelAccessor level, net.minecraft.core.BlockPos pos) {}

    @Override public String toString() { return "Fluid{" + id + "}"; }
}
