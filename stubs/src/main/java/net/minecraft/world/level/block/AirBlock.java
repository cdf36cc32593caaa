/* Stand-in for Minecraft's AirBlock (host, not rebuilt here): air: no shape, replaceable, empty. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class AirBlock extends Block {
    public AirBlock(BlockBehaviour.Properties properties) { super(properties.air().noCollission().replaceable()); }
}
