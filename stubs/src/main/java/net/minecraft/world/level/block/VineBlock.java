/* Stand-in for Minecraft's VineBlock (host, not rebuilt here): vines, with a flag for the ceiling and each side they hang on. */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;

public class VineBlock extends Block {
    public VineBlock(BlockBehaviour.Properties properties) { super(properties.noCollission()); }

    /** Vine side property for a face (null for DOWN: vines have no floor face). */
    public static BooleanProperty m_57883_(Direction face) {
        return face == Direction.DOWN ? null : BlockStateProperties.faceProperty(face);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.UP, BlockStateProperties.NORTH, BlockStateProperties.EAST,
                BlockStateProperties.SOUTH, BlockStateProperties.WEST);
    }
}
