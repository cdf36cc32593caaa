/* Stand-in for Minecraft's BigDripleafBlock (host, not rebuilt here): the big dripleaf leaf: facing, waterlogged, a leaf you can stand on. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.Shapes;

public class BigDripleafBlock extends HorizontalDirectionalBlock {
    public BigDripleafBlock(BlockBehaviour.Properties properties) {
        super(properties.noOcclusion().shape(Shapes.box16(0, 11, 0, 16, 15, 16)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(BlockStateProperties.f_61362_);
    }
}
