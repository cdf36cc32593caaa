/* Stand-in for Minecraft's LecternBlock (host, not rebuilt here): a lectern: facing, powered and whether it holds a book. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.phys.shapes.Shapes;

public class LecternBlock extends Block {
    /** Lectern holds a book. */
    public static final BooleanProperty f_54467_ = BlockStateProperties.HAS_BOOK;

    public LecternBlock(BlockBehaviour.Properties properties) {
        super(properties.shape(Shapes.box16(0, 0, 0, 16, 14, 16)).support(Shapes.box16(0, 0, 0, 16, 2, 16)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.f_61374_, BlockStateProperties.POWERED, f_54467_);
    }
}
