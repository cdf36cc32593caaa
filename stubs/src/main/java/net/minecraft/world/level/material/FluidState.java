/* Stand-in for Minecraft's FluidState (host, not rebuilt here): an interned fluid state: fluid type, amount 0..8 and falling flag. */
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid fluid;
    private final int amount;
    private final boolean falling;

    FluidState(Fluid fluid, int amount, boolean falling) {
        this.fluid = fluid;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid getType() { return fluid; }

    /** True for a source block. */
    public boolean m_76170_() { return fluid.isSource(this); }

    /** True if no fluid. */
    public boolean m_76178_() { return fluid instanceof EmptyFluid; }

    /** Fluid level 1..8 (0 when empty). */
    public int m_76186_() { return amount; }

    /** True if fluid is in tag. */
    public boolean m_205070_(TagKey<Fluid> tag) { return fluid.is(tag); }

    public boolean isFalling() { return falling; }

    public boolean isEmpty() { return m_76178_(); }

    /** The block state that holds exactly this fluid (water block with a level, air for empty). */
    public BlockState createLegacyBlock() { return fluid.createLegacyBlock(this); }

    @Override
    public String toString() {
        return fluid.id() + (m_76178_() ? "" : "[amount=" + amount + ", falling=" + falling + "]");
    }
}
