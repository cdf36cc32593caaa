/* Stand-in for Minecraft's Fluids (host, not rebuilt here): the fluid types, each knowing its id. */
package net.minecraft.world.level.material;

import java.util.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public class Fluids {
    private static final Map<String, Fluid> BY_ID = new LinkedHashMap<>();

    public static final Fluid EMPTY = register("minecraft:empty", new EmptyFluid());
    public static final FlowingFluid FLOWING_WATER = register("minecraft:flowing_water",
            new FlowingFluid(false, () -> Blocks.f_49990_, 5, 1));
    /** Water (source) fluid. */
    public static final FlowingFluid f_76193_ = register("minecraft:water",
            new FlowingFluid(true, () -> Blocks.f_49990_, 5, 1));
    /**
     * Lava's tick delay of 30 and drop-off of 2 are fixed in this stub; the host lowers them to 10
     * and 1 in ultrawarm dimensions such as the Nether.
     */
    public static final FlowingFluid FLOWING_LAVA = register("minecraft:flowing_lava",
            new FlowingFluid(false, () -> Blocks.LAVA, 30, 2));
    public static final FlowingFluid LAVA = register("minecraft:lava",
            new FlowingFluid(true, () -> Blocks.LAVA, 30, 2));

    static {
        FLOWING_WATER.other = f_76193_;
        f_76193_.other = FLOWING_WATER;
        FLOWING_LAVA.other = LAVA;
        LAVA.other = FLOWING_LAVA;
    }

    private static <T extends Fluid> T register(String id, T fluid) {
        fluid.id = new ResourceLocation(id);
        BY_ID.put(id, fluid);
        return fluid;
    }

}
