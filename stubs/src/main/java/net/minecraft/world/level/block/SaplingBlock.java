/* Stand-in for Minecraft's SaplingBlock (host, not rebuilt here): a tree sapling with its growth stage 0..1. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class SaplingBlock extends Block {
    public SaplingBlock(BlockBehaviour.Properties properties) { super(properties.noCollission()); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(BlockStateProperties.STAGE); }
}
