/* Stand-in for Minecraft's FluidTags (host, not rebuilt here): fluid tag keys and their contents (water: both water forms). */
package net.minecraft.tags;

import java.util.*;
import net.minecraft.resources.*;
import net.minecraft.world.level.material.*;

public final class FluidTags {
    public static final ResourceKey<net.minecraft.core.Registry<Fluid>> FLUID_REGISTRY =
            ResourceKey.createRegistryKey(new ResourceLocation("fluid"));
    /** Water fluid tag. */
    public static final TagKey<Fluid> f_13131_ = TagKey.create(FLUID_REGISTRY, new ResourceLocation("water"));
    public static final TagKey<Fluid> LAVA = TagKey.create(FLUID_REGISTRY, new ResourceLocation("lava"));

    private FluidTags() {}

    private static final class Members {
        static final Map<TagKey<Fluid>, Set<Fluid>> MAP = Map.of(
                f_13131_, Set.of(Fluids.f_76193_, Fluids.FLOWING_WATER),
                LAVA, Set.of(Fluids.LAVA, Fluids.FLOWING_LAVA));
    }

    /** True if the fluid is in the tag. */
    public static boolean contains(TagKey<Fluid> tag, Fluid fluid) {
        Set<Fluid> s = Members.MAP.get(tag);
        return s != null && s.contains(fluid);
    }
}
