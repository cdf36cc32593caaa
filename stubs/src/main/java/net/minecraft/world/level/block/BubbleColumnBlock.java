/* Stand-in for Minecraft's BubbleColumnBlock (host, not rebuilt here): a bubble column: water that drags down (default) or lifts up. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;

public class BubbleColumnBlock extends Block {
    /** True: whirlpool dragging down (over magma); false: bubbles lifting up (over soul sand). */
    public static final BooleanProperty f_50956_ = BlockStateProperties.DRAG;

    public BubbleColumnBlock(BlockBehaviour.Properties properties) {
        super(properties.noCollission().replaceable().alwaysWater());
        registerDefaultState(m_49966_().m_61124_(f_50956_, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(f_50956_); }
}
