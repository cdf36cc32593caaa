/* Stand-in for Minecraft's FlowingFluid (host, not rebuilt here): a fluid that has a source form and a flowing form. */
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.core.*;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.BlockState;

public class FlowingFluid extends Fluid {
    private final boolean source;
    private final Supplier<Block> block;
    private final int tickDelay;
    private final int dropOff;
    FlowingFluid other;
    private final FluidState[] states = new FluidState[18];

    protected FlowingFluid(boolean source, Supplier<Block> block, int tickDelay, int dropOff) {
        this.source = source;
        this.block = block;
        this.tickDelay = tickDelay;
        this.dropOff = dropOff;
        if (source) {
            states[0] = new FluidState(this, 8, false);
            states[1] = new FluidState(this, 8, true);
        } else {
            for (int a = 1; a <= 8; a++) {
                states[2 * a] = new FluidState(this, a, false);
                states[2 * a + 1] = new FluidState(this, a, true);
            }
        }
    }

    /** The source form of this fluid family. */
    public FlowingFluid getSource() { return source ? this : other; }

    /** The flowing form of this fluid family. */
    public FlowingFluid getFlowing() { return source ? other : this; }

    public FluidState getSource(boolean falling) { return getSource().states[falling ? 1 : 0]; }

    /** Flowing state with amount 1..8 (clamped). */
    public FluidState getFlowing(int amount, boolean falling) {
        int a = Math.max(1, Math.min(8, amount));
        return getFlowing().states[2 * a + (falling ? 1 : 0)];
    }

    private static final Direction[] SIDES = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    @Override
    public void tick(LevelAccessor level, BlockPos pos) {
        BlockState here = level.m_8055_(pos);
        FluidState fs = here.m_60819_();
        if (fs.m_76178_() || !isSame(fs.getType())) return;
        if (!fs.m_76170_()) {
            FluidState want = flowAt(level, pos);
            if (want != fs) {
                if (!(here.m_60734_() instanceof LiquidBlock)) return;
                level.m_7731_(pos, want.m_76178_() ? Blocks.f_50016_.m_49966_() : want.createLegacyBlock(), 3);
                for (Direction d : Direction.values()) {
                    BlockPos n = pos.m_121945_(d);
                    FluidState nf = level.m_6425_(n);
                    if (isSame(nf.getType()) && !nf.m_76170_()) level.m_186469_(n, getFlowing(), tickDelay);
                }
                if (want.m_76178_()) return;
                fs = want;
            }
        }
        spread(level, pos, fs);
    }

    /** The state a flowing cell should have, from what feeds it. */
    private FluidState flowAt(LevelAccessor level, BlockPos pos) {
        if (isSame(level.m_6425_(pos.m_7494_()).getType())) return getFlowing(8, true);
        int best = 0, sources = 0;
        for (Direction d : SIDES) {
            FluidState n = level.m_6425_(pos.m_121945_(d));
            if (!isSame(n.getType())) continue;
            if (n.m_76170_()) sources++;
            best = Math.max(best, n.m_76186_() - dropOff);
        }
        if (sources >= 2 && getSource() == Fluids.f_76193_) {
            BlockState below = level.m_8055_(pos.m_7495_());
            FluidState bf = below.m_60819_();
            if (below.isSolid() || isSame(bf.getType()) && bf.m_76170_()) return getSource(false);
        }
        return best > 0 ? getFlowing(best, false) : Fluids.EMPTY.defaultFluidState();
    }

    private boolean canHold(BlockState s) {
        return s.m_60819_().m_76178_() && (s.m_60795_() || s.m_60722_(this));
    }

    private void spread(LevelAccessor level, BlockPos pos, FluidState fs) {
        BlockPos below = pos.m_7495_();
        BlockState b = level.m_8055_(below);
        FluidState bf = b.m_60819_();
        if (canHold(b) || isSame(bf.getType()) && !bf.m_76170_()) {
            FluidState fall = getFlowing(8, true);
            if (bf != fall && (canHold(b) || b.m_60734_() instanceof LiquidBlock)) {
                level.m_7731_(below, fall.createLegacyBlock(), 3);
                level.m_186469_(below, getFlowing(), tickDelay);
            }
            return;
        }
        int amount = (fs.m_76170_() || fs.isFalling() ? 8 : fs.m_76186_()) - dropOff;
        if (amount <= 0) return;
        FluidState side = getFlowing(amount, false);
        // Spreads evenly to all four sides in this stub; the host's flowing fluid instead sends
        // flow only toward the sides that lead soonest to a drop within its slope search, so
        // spread shapes differ from the host's.
        for (Direction d : SIDES) {
            BlockPos n = pos.m_121945_(d);
            BlockState ns = level.m_8055_(n);
            FluidState nf = ns.m_60819_();
            boolean put = isSame(nf.getType())
                    ? !nf.m_76170_() && !nf.isFalling() && nf.m_76186_() < amount && ns.m_60734_() instanceof LiquidBlock
                    : canHold(ns);
            if (put) {
                level.m_7731_(n, side.createLegacyBlock(), 3);
                level.m_186469_(n, getFlowing(), tickDelay);
            }
        }
    }

    @Override public FluidState defaultFluidState() { return source ? states[0] : states[16]; }

    @Override public boolean isSource(FluidState s) { return source; }

    @Override public boolean isSame(Fluid f) { return f == this || f == other; }


    @Override
    public BlockState createLegacyBlock(FluidState s) {
        // Any falling state maps to level 8 in this stub, while the host adds 8 to the flowing
        // level of a falling state, so the two agree only for falling amount 8.
        int level = s.m_76170_() ? 0 : s.isFalling() ? 8 : 8 - s.m_76186_();
        return block.get().m_49966_().m_61124_(LiquidBlock.LEVEL, level);
    }
}
