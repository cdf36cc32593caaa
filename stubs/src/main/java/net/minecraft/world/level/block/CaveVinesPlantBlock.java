/* Stand-in for Minecraft's CaveVinesPlantBlock (host, not rebuilt here): the cave vines body: berries. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.*;

public class CaveVinesPlantBlock extends Block implements CaveVines {
    public CaveVinesPlantBlock(BlockBehaviour.Properties properties) { super(properties.noCollission()); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(f_152949_); }
}
