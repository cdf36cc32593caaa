/* Stand-in for Minecraft's PointedDripstoneBlock (host, not rebuilt here): pointed dripstone: tip direction (up/down), segment thickness, waterlogged. */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.phys.shapes.*;

/**
 * Uses Minecraft's per-thickness boxes but skips the random horizontal offset the game adds to
 * placed dripstone, and has no dripping, falling or growth.
 */
public class PointedDripstoneBlock extends Block {
    /** Tip direction (UP/DOWN). */
    public static final DirectionProperty f_154009_ = BlockStateProperties.VERTICAL_DIRECTION;
    /** Segment thickness. */
    public static final EnumProperty<DripstoneThickness> f_154010_ = BlockStateProperties.DRIPSTONE_THICKNESS;

    public PointedDripstoneBlock(BlockBehaviour.Properties properties) { super(properties.noOcclusion()); }

    @Override
    protected VoxelShape getShape(BlockState state) {
        boolean up = state.m_61143_(f_154009_) == Direction.UP;
        return switch (state.m_61143_(f_154010_)) {
            case TIP_MERGE -> Shapes.box16(5, 0, 5, 11, 16, 11);
            case TIP -> up ? Shapes.box16(5, 0, 5, 11, 11, 11) : Shapes.box16(5, 5, 5, 11, 16, 11);
            case FRUSTUM -> Shapes.box16(4, 0, 4, 12, 16, 12);
            case MIDDLE -> Shapes.box16(3, 0, 3, 13, 16, 13);
            case BASE -> Shapes.box16(2, 0, 2, 14, 16, 14);
        };
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(f_154009_, f_154010_, BlockStateProperties.f_61362_);
    }
}
