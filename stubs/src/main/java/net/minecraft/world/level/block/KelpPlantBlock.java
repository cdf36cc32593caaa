/* Stand-in for Minecraft's KelpPlantBlock (host, not rebuilt here): the kelp body, always holding water. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class KelpPlantBlock extends Block {
    public KelpPlantBlock(BlockBehaviour.Properties properties) { super(properties.noCollission().alwaysWater()); }
}
