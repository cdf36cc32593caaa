/* Stand-in for Minecraft's LeavesBlock (host, not rebuilt here): leaves: distance to a log (default 7), persistent (player placed) and waterlogged. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;

public class LeavesBlock extends Block {
    /** Leaves never decay (player placed). */
    public static final BooleanProperty f_54419_ = BlockStateProperties.PERSISTENT;

    public LeavesBlock(BlockBehaviour.Properties properties) {
        super(properties.noOcclusion());
        registerDefaultState(m_49966_().m_61124_(BlockStateProperties.DISTANCE, 7));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.DISTANCE, f_54419_, BlockStateProperties.f_61362_);
    }
}
