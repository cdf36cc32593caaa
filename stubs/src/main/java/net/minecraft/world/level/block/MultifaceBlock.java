/* Stand-in for Minecraft's MultifaceBlock (host, not rebuilt here): a block that clings to any of its six faces (glow lichen), one boolean per face. */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;

public abstract class MultifaceBlock extends Block {
    protected MultifaceBlock(BlockBehaviour.Properties properties) { super(properties); }

    /** Face flag property of multiface blocks. */
    public static BooleanProperty m_153933_(Direction face) { return BlockStateProperties.faceProperty(face); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        for (Direction d : Direction.values()) builder.add(m_153933_(d));
    }
}
