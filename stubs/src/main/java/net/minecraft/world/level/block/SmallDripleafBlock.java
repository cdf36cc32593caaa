/* Stand-in for Minecraft's SmallDripleafBlock (host, not rebuilt here): the small dripleaf: a double plant with facing and waterlogged. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class SmallDripleafBlock extends DoublePlantBlock {
    public SmallDripleafBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(BlockStateProperties.f_61374_, BlockStateProperties.f_61362_);
    }
}
