/* Stand-in for Minecraft's TallSeagrassBlock (host, not rebuilt here): tall seagrass: a two-block underwater plant, always holding water. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.*;

public class TallSeagrassBlock extends DoublePlantBlock {
    /** Upper/lower half of tall seagrass. */
    public static final EnumProperty<DoubleBlockHalf> f_154740_ = DoublePlantBlock.f_52858_;

    public TallSeagrassBlock(BlockBehaviour.Properties properties) { super(properties.alwaysWater()); }
}
