/* Stand-in for Minecraft's SnowLayerBlock (host, not rebuilt here): a snow layer of 1..8 eighths; its collision is one layer lower than its look. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.*;

public class SnowLayerBlock extends Block {
    public SnowLayerBlock(BlockBehaviour.Properties properties) { super(properties.replaceable()); }

    @Override
    protected VoxelShape getShape(BlockState state) {
        return Shapes.box16(0, 0, 0, 16, 2 * state.m_61143_(BlockStateProperties.LAYERS), 16);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state) {
        return Shapes.box16(0, 0, 0, 16, 2 * (state.m_61143_(BlockStateProperties.LAYERS) - 1), 16);
    }

    @Override
    protected VoxelShape getBlockSupportShape(BlockState state) { return getShape(state); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(BlockStateProperties.LAYERS); }
}
