/* Stand-in for Minecraft's NoiseRouter (host, not rebuilt here): the density functions of a dimension's noise: the climate ones (read by the biome sampler), continents, and the final density (solid above 0). */
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record NoiseRouter(DensityFunction temperature, DensityFunction vegetation, DensityFunction f_209386_,
                          DensityFunction erosion, DensityFunction depth, DensityFunction ridges,
                          DensityFunction f_209391_) {
    /** Keys as in the host's JSON: temperature, vegetation, continents, erosion, depth, ridges, final_density (each optional, 0 when missing); other keys are ignored. */
    public static final MapCodec<NoiseRouter> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            field("temperature", NoiseRouter::temperature),
            field("vegetation", NoiseRouter::vegetation),
            field("continents", NoiseRouter::f_209386_),
            field("erosion", NoiseRouter::erosion),
            field("depth", NoiseRouter::depth),
            field("ridges", NoiseRouter::ridges),
            field("final_density", NoiseRouter::f_209391_))
            .apply(i, NoiseRouter::new));

    private static RecordCodecBuilder<NoiseRouter, DensityFunction> field(String name,
            java.util.function.Function<NoiseRouter, DensityFunction> getter) {
        return DensityFunction.f_208218_.optionalFieldOf(name, DensityFunctions.zero()).forGetter(getter);
    }

    public DensityFunction continents() { return f_209386_; }

    public DensityFunction finalDensity() { return f_209391_; }

    /** Every function rebuilt through the visitor. */
    public NoiseRouter mapAll(DensityFunction.Visitor visitor) {
        return new NoiseRouter(temperature.m_207456_(visitor), vegetation.m_207456_(visitor), f_209386_.m_207456_(visitor),
                erosion.m_207456_(visitor), depth.m_207456_(visitor), ridges.m_207456_(visitor), f_209391_.m_207456_(visitor));
    }
}
