/* Stand-in for Minecraft's PinkPetalsBlock (host, not rebuilt here): pink petals: facing and 1..4 flowers. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class PinkPetalsBlock extends Block {
    public PinkPetalsBlock(BlockBehaviour.Properties properties) { super(properties.noCollission()); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.f_61374_, BlockStateProperties.FLOWER_AMOUNT);
    }
}
