/* Stand-in for Minecraft's ChainBlock (host, not rebuilt here): a chain: a thin pillar that may be waterlogged. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.Shapes;

public class ChainBlock extends RotatedPillarBlock {
    public ChainBlock(BlockBehaviour.Properties properties) { super(properties.noOcclusion().shape(Shapes.box16(6.5, 0, 6.5, 9.5, 16, 9.5))); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(BlockStateProperties.f_61362_);
    }
}
