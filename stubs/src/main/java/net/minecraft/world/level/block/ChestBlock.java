/* Stand-in for Minecraft's ChestBlock (host, not rebuilt here): a chest: facing, single/left/right and waterlogged. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.Shapes;

public class ChestBlock extends Block {
    public ChestBlock(BlockBehaviour.Properties properties) { super(properties.shape(Shapes.box16(1, 0, 1, 15, 14, 15))); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.f_61374_, BlockStateProperties.CHEST_TYPE, BlockStateProperties.f_61362_);
    }
}
