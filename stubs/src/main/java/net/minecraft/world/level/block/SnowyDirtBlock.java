/* Stand-in for Minecraft's SnowyDirtBlock (host, not rebuilt here): a soil block (grass block, podzol, mycelium) with a snowy flag. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class SnowyDirtBlock extends Block {
    public SnowyDirtBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(BlockStateProperties.SNOWY); }
}
