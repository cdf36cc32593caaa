/* Stand-in for Minecraft's GrowingPlantHeadBlock (host, not rebuilt here): the growing tip of a plant column (kelp, cave vines), with an age 0..25. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;

public abstract class GrowingPlantHeadBlock extends Block {
    /** Growth age 0..25. */
    public static final IntegerProperty f_53924_ = BlockStateProperties.AGE_25;

    protected GrowingPlantHeadBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(f_53924_); }
}
