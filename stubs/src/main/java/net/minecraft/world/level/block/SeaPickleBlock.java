/* Stand-in for Minecraft's SeaPickleBlock (host, not rebuilt here): sea pickles: 1..4 in a cluster, waterlogged by default. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.phys.shapes.*;

public class SeaPickleBlock extends Block {
    /** Number of sea pickles 1..4. */
    public static final IntegerProperty f_56074_ = BlockStateProperties.PICKLES;
    /** Sea pickle waterlogged (the shared WATERLOGGED property). */
    public static final BooleanProperty f_56075_ = BlockStateProperties.f_61362_;

    public SeaPickleBlock(BlockBehaviour.Properties properties) {
        super(properties.noOcclusion());
        registerDefaultState(m_49966_().m_61124_(f_56075_, true));
    }

    @Override
    protected VoxelShape getShape(BlockState state) {
        return switch (state.m_61143_(f_56074_)) {
            case 1 -> Shapes.box16(6, 0, 6, 10, 6, 10);
            case 2 -> Shapes.box16(3, 0, 3, 13, 6, 13);
            case 3 -> Shapes.box16(2, 0, 2, 14, 6, 14);
            default -> Shapes.box16(2, 0, 2, 14, 7, 14);
        };
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(f_56074_, f_56075_); }
}
