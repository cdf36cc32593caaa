/* Stand-in for Minecraft's BigDripleafStemBlock (host, not rebuilt here): the big dripleaf stem: facing, waterlogged, no collision. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class BigDripleafStemBlock extends HorizontalDirectionalBlock {
    public BigDripleafStemBlock(BlockBehaviour.Properties properties) { super(properties.noCollission()); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(BlockStateProperties.f_61362_);
    }
}
