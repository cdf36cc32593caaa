/* Stand-in for Minecraft's SlabBlock (host, not rebuilt here): a half block: bottom (default), top or double, may be waterlogged. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.*;

public class SlabBlock extends Block {
    public SlabBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected VoxelShape getShape(BlockState state) {
        return switch (state.m_61143_(BlockStateProperties.SLAB_TYPE)) {
            case BOTTOM -> Shapes.box16(0, 0, 0, 16, 8, 16);
            case TOP -> Shapes.box16(0, 8, 0, 16, 16, 16);
            case DOUBLE -> Shapes.block();
        };
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.SLAB_TYPE, BlockStateProperties.f_61362_);
    }
}
