/* Stand-in for Minecraft's LanternBlock (host, not rebuilt here): a lantern, standing or hanging, may be waterlogged. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.phys.shapes.*;

public class LanternBlock extends Block {
    /** Lantern hangs from ceiling. */
    public static final BooleanProperty f_153459_ = BlockStateProperties.HANGING;
    private static final VoxelShape STANDING = Shapes.box16(5, 0, 5, 11, 9, 11);
    private static final VoxelShape HANGING = Shapes.box16(5, 1, 5, 11, 10, 11);

    public LanternBlock(BlockBehaviour.Properties properties) { super(properties.noOcclusion()); }

    @Override
    protected VoxelShape getShape(BlockState state) { return state.m_61143_(f_153459_) ? HANGING : STANDING; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(f_153459_, BlockStateProperties.f_61362_);
    }
}
