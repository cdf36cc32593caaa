/* Stand-in for Minecraft's BlockStateProperties (host, not rebuilt here): the shared property instances blocks are built from. */
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/**
 * Holds a subset of Minecraft's properties, and some list values in another order: axis puts y
 * first and half, thickness and slab type put lower, tip and bottom first, where Minecraft uses
 * the enum order, so the first state of a block differs.
 */
public class BlockStateProperties {
    // runtime names (used by the mod)
    public static final BooleanProperty f_61362_ = BooleanProperty.create("waterlogged");
    /**
     * Orders its values north, south, west, east, unlike Minecraft's horizontal facing, which
     * lists north, east, south, west.
     */
    public static final DirectionProperty f_61374_ =
            DirectionProperty.create("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final EnumProperty<DoubleBlockHalf> f_61401_ =
            EnumProperty.create("half", DoubleBlockHalf.class, DoubleBlockHalf.LOWER, DoubleBlockHalf.UPPER);

    // host-internal, plain names
    public static final DirectionProperty FACING = DirectionProperty.create("facing",
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP, Direction.DOWN);
    public static final DirectionProperty VERTICAL_DIRECTION =
            DirectionProperty.create("vertical_direction", Direction.UP, Direction.DOWN);
    public static final EnumProperty<Direction.Axis> AXIS =
            EnumProperty.create("axis", Direction.Axis.class, Direction.Axis.Y, Direction.Axis.X, Direction.Axis.Z);
    public static final BooleanProperty NORTH = BooleanProperty.create("north");
    public static final BooleanProperty EAST = BooleanProperty.create("east");
    public static final BooleanProperty SOUTH = BooleanProperty.create("south");
    public static final BooleanProperty WEST = BooleanProperty.create("west");
    public static final BooleanProperty UP = BooleanProperty.create("up");
    public static final BooleanProperty DOWN = BooleanProperty.create("down");
    public static final BooleanProperty SNOWY = BooleanProperty.create("snowy");
    public static final BooleanProperty PERSISTENT = BooleanProperty.create("persistent");
    public static final IntegerProperty DISTANCE = IntegerProperty.create("distance", 1, 7);
    public static final IntegerProperty AGE_3 = IntegerProperty.create("age", 0, 3);
    public static final IntegerProperty AGE_25 = IntegerProperty.create("age", 0, 25);
    public static final BooleanProperty BERRIES = BooleanProperty.create("berries");
    public static final BooleanProperty HANGING = BooleanProperty.create("hanging");
    public static final BooleanProperty HAS_BOOK = BooleanProperty.create("has_book");
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");
    public static final BooleanProperty OPEN = BooleanProperty.create("open");
    public static final IntegerProperty PICKLES = IntegerProperty.create("pickles", 1, 4);
    public static final IntegerProperty LAYERS = IntegerProperty.create("layers", 1, 8);
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 15);
    public static final BooleanProperty DRAG = BooleanProperty.create("drag");
    public static final EnumProperty<DripstoneThickness> DRIPSTONE_THICKNESS =
            EnumProperty.create("thickness", DripstoneThickness.class, DripstoneThickness.TIP, DripstoneThickness.TIP_MERGE,
                    DripstoneThickness.FRUSTUM, DripstoneThickness.MIDDLE, DripstoneThickness.BASE);
    public static final EnumProperty<ChestType> CHEST_TYPE = EnumProperty.create("type", ChestType.class);
    public static final EnumProperty<SlabType> SLAB_TYPE =
            EnumProperty.create("type", SlabType.class, SlabType.BOTTOM, SlabType.TOP, SlabType.DOUBLE);
    public static final IntegerProperty FLOWER_AMOUNT = IntegerProperty.create("flower_amount", 1, 4);
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 1);

    /** The per-face boolean (north/east/south/west/up/down) for a direction. */
    public static BooleanProperty faceProperty(Direction face) {
        return switch (face) {
            case NORTH -> NORTH;
            case EAST -> EAST;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            case UP -> UP;
            case DOWN -> DOWN;
        };
    }
}
