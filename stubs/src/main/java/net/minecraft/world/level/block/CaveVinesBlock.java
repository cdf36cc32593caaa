/* Stand-in for Minecraft's CaveVinesBlock (host, not rebuilt here): the cave vines tip: age and berries. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.*;

public class CaveVinesBlock extends GrowingPlantHeadBlock implements CaveVines {
    public CaveVinesBlock(BlockBehaviour.Properties properties) { super(properties.noCollission()); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(f_152949_);
    }
}
