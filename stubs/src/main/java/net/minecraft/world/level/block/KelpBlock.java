/* Stand-in for Minecraft's KelpBlock (host, not rebuilt here): the kelp head: age 0..25, always holding water. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class KelpBlock extends GrowingPlantHeadBlock {
    public KelpBlock(BlockBehaviour.Properties properties) { super(properties.noCollission().alwaysWater()); }
}
