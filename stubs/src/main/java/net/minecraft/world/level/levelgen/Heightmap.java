/* Stand-in for Minecraft's Heightmap (host, not rebuilt here): the heightmap types with their block predicates. */
package net.minecraft.world.level.levelgen;

import java.util.function.*;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    static final Predicate<BlockState> NOT_AIR = s -> !s.m_60795_();
    static final Predicate<BlockState> MATERIAL_MOTION_BLOCKING = BlockState::m_280555_;
    static final Predicate<BlockState> MOTION_OR_FLUID = s -> s.m_280555_() || !s.m_60819_().m_76178_();

    public enum Types {
        WORLD_SURFACE_WG(NOT_AIR),
        WORLD_SURFACE(NOT_AIR),
        OCEAN_FLOOR_WG(MATERIAL_MOTION_BLOCKING),
        OCEAN_FLOOR(MATERIAL_MOTION_BLOCKING),
        MOTION_BLOCKING(MOTION_OR_FLUID),
        MOTION_BLOCKING_NO_LEAVES(s -> MOTION_OR_FLUID.test(s) && !s.m_204336_(BlockTags.f_13035_));

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) { this.opaque = opaque; }

        /** The predicate of blocks this heightmap counts. */
        public Predicate<BlockState> isOpaque() { return opaque; }
    }
}
