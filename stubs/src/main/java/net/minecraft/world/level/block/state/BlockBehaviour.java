/* Stand-in for Minecraft's BlockBehaviour (host, not rebuilt here): a block's physical traits (Properties) and the state-side queries (BlockStateBase) that answer from the block: air, fluid, shapes, occlusion, map colour, tags. */
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.*;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.*;
import net.minecraft.world.phys.shapes.*;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** Physical traits of a block; the default is a solid, opaque full cube with no map colour. */
    public static class Properties {
        MapColor mapColor = MapColor.NONE;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean replaceable;
        boolean isAir;
        boolean alwaysWater;
        VoxelShape shape = Shapes.block();
        VoxelShape collision;
        VoxelShape support;

        public static Properties of() { return new Properties(); }

        public Properties mapColor(MapColor color) { this.mapColor = color; return this; }

        /** No collision (and so no occlusion): plants, air, fluids. */
        public Properties noCollission() { this.hasCollision = false; this.canOcclude = false; return this; }

        public Properties noOcclusion() { this.canOcclude = false; return this; }

        /** Other blocks (and fluids) may be placed over it: air, grass, water... */
        public Properties replaceable() { this.replaceable = true; return this; }

        public Properties air() { this.isAir = true; return this; }

        /** The block always holds a water source (seagrass, kelp, bubble column). */
        public Properties alwaysWater() { this.alwaysWater = true; return this; }

        /** Outline shape (also the collision shape unless collision() is given). */
        public Properties shape(VoxelShape shape) { this.shape = shape; return this; }

        public Properties collision(VoxelShape shape) { this.collision = shape; return this; }

        /** Shape used for face sturdiness when it differs from the collision shape (mud, soul sand). */
        public Properties support(VoxelShape shape) { this.support = shape; return this; }
    }

    // ---- behaviour, answered per state; blocks override what differs ----

    protected VoxelShape getShape(BlockState state) { return properties.shape; }

    protected VoxelShape getCollisionShape(BlockState state) {
        if (!properties.hasCollision) return Shapes.empty();
        return properties.collision != null ? properties.collision : getShape(state);
    }

    protected VoxelShape getBlockSupportShape(BlockState state) {
        return properties.support != null ? properties.support : getCollisionShape(state);
    }

    protected boolean canBeReplaced(BlockState state) { return properties.replaceable; }

    protected boolean canOcclude(BlockState state) { return properties.canOcclude; }

    protected MapColor getMapColor(BlockState state) { return properties.mapColor; }

    protected FluidState getFluidState(BlockState state) {
        if (properties.alwaysWater) return net.minecraft.world.level.material.Fluids.f_76193_.getSource(false);
        if (state.m_61138_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61362_)
                && state.m_61143_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61362_))
            return net.minecraft.world.level.material.Fluids.f_76193_.getSource(false);
        return net.minecraft.world.level.material.Fluids.EMPTY.defaultFluidState();
    }

    /** Turns the state's directional properties with the rotation (used when templates are placed rotated). */
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return BlockStateBase.rotateGeneric(state, rotation);
    }

    /** Queries on a block state, answered from its block. */
    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        private FluidState fluid;
        private Boolean solid;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        private BlockState self() { return (BlockState) this; }

        /** Block of this state. */
        public Block m_60734_() { return owner; }

        /** True if state is of block. */
        public boolean m_60713_(Block block) { return owner == block; }

        /** True if block is in tag. */
        public boolean m_204336_(TagKey<Block> tag) { return owner.isIn(tag); }

        /** True for air blocks. */
        public boolean m_60795_() { return owner.properties.isAir; }

        /** Fluid contained in this state. */
        public FluidState m_60819_() {
            FluidState f = fluid;
            if (f == null) fluid = f = owner.getFluidState(self());
            return f;
        }

        /** True if replaceable (grass, air-like). */
        public boolean m_247087_() { return owner.canBeReplaced(self()); }

        /** True if fluid may replace the block: replaceable or not solid. */
        public boolean m_60722_(Fluid fluid) { return m_247087_() || !isSolid(); }

        /** True if solid for motion. */
        public boolean m_280555_() { return isSolid(); }

        /** True if block can occlude. */
        public boolean m_60815_() { return owner.canOcclude(self()); }

        /** True if opaque full cube for rendering. */
        public boolean m_60804_(BlockGetter level, BlockPos pos) {
            return m_60815_() && owner.getShape(self()).isFullBlock();
        }

        /** True if face is full/sturdy. */
        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
            return owner.getBlockSupportShape(self()).coversFace(face);
        }

        /** Collision shape at pos. */
        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return owner.getCollisionShape(self()); }

        /** Map colour of the state. */
        public MapColor m_284242_(BlockGetter level, BlockPos pos) { return owner.getMapColor(self()); }

        /** Legacy "solid": has a collision shape that is nearly a full block or full height. */
        public boolean isSolid() {
            Boolean s = solid;
            if (s == null) {
                VoxelShape c = owner.getCollisionShape(self());
                if (c.m_83281_()) s = false;
                else {
                    double avg = ((c.maxX - c.minX) + (c.maxY - c.minY) + (c.maxZ - c.minZ)) / 3.0;
                    s = avg >= 0.7291666666666666 || (c.maxY - c.minY) >= 1.0;
                }
                solid = s;
            }
            return s;
        }

        /** The state turned by a rotation about the vertical axis. */
        public BlockState rotate(Rotation rotation) { return owner.rotate(self(), rotation); }

        static Direction turn(Direction d, Rotation r) {
            if (d == Direction.UP || d == Direction.DOWN) return d;
            if (r == Rotation.CLOCKWISE_90) return cw(d);
            if (r == Rotation.CLOCKWISE_180) return d.m_122424_();
            if (r == Rotation.COUNTERCLOCKWISE_90) return cw(cw(cw(d)));
            return d;
        }

        private static Direction cw(Direction d) {
            return switch (d) {
                case NORTH -> Direction.EAST;
                case EAST -> Direction.SOUTH;
                case SOUTH -> Direction.WEST;
                case WEST -> Direction.NORTH;
                default -> d;
            };
        }

        static BlockState rotateGeneric(BlockState state, Rotation r) {
            if (r == Rotation.NONE) return state;
            boolean quarter = r == Rotation.CLOCKWISE_90 || r == Rotation.COUNTERCLOCKWISE_90;
            BlockState out = state;
            for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet()) {
                Property<?> p = e.getKey();
                Object v = e.getValue();
                Comparable<?> nv = null;
                if (v instanceof Direction d) nv = turn(d, r);
                else if (v instanceof Direction.Axis a && quarter && a != Direction.Axis.Y)
                    nv = a == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
                if (nv != null && !nv.equals(v) && p.getPossibleValues().contains(nv)) out = out.setValueUnchecked(p, nv);
            }
            // per-face booleans (vines, lichen, fences): each face's value moves to the turned face
            Direction[] horizontal = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
            boolean faces = true;
            for (Direction d : horizontal)
                faces &= state.m_61138_(net.minecraft.world.level.block.state.properties.BlockStateProperties.faceProperty(d));
            if (faces) {
                for (Direction d : horizontal) {
                    var from = net.minecraft.world.level.block.state.properties.BlockStateProperties.faceProperty(d);
                    var to = net.minecraft.world.level.block.state.properties.BlockStateProperties.faceProperty(turn(d, r));
                    out = out.m_61124_(to, state.m_61143_(from));
                }
            }
            return out;
        }
    }
}
