package com.ralveza.ancientpeaks.world;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Wraps a density function so that columns inside an island footprint are solid below y 63 and open
 * above. Columns outside any island pass straight through to the input.
 */
public final class IslandFlood implements DensityFunction {
  public static final MapCodec<IslandFlood> DATA_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
      DensityFunction.f_208218_.fieldOf("input").forGetter(d -> d.input),
      DensityFunction.NoiseHolder.f_223996_.fieldOf("seed_noise").forGetter(d -> d.seedNoise))
      .apply(instance, IslandFlood::new));
  public static final KeyDispatchDataCodec<IslandFlood> CODEC = KeyDispatchDataCodec.m_216238_(DATA_CODEC);

  private final DensityFunction input;
  private final DensityFunction.NoiseHolder seedNoise;
  private final IslandSampler sampler; // null when the seed noise is unbound -> passthrough

  public IslandFlood(DensityFunction input, DensityFunction.NoiseHolder seedNoise) {
    this.input = input;
    this.seedNoise = seedNoise;
    // Every construction recomputes the digest and calls forSeed, including each copy made when
    // visited; nothing is carried over.
    this.sampler = seedNoise.f_223998_() == null ? null : IslandSampler.forSeed(HighlandsDensity.seedFrom(seedNoise));
  }

  @Override
  public double m_207386_(DensityFunction.FunctionContext ctx) {
    IslandSampler s = this.sampler;
    // Inside a footprint the input is overridden completely, with no blending at the edge.
    if (s != null && s.ready() && s.islandAt(ctx.m_207115_(), ctx.m_207113_()) != null) {
      // inside an island footprint: solid below y 63, open above
      return ctx.m_207114_() < Island.SEA ? 1.0 : -1.0;
    }
    return this.input.m_207386_(ctx);
  }

  @Override
  public void m_207362_(double[] values, DensityFunction.ContextProvider provider) {
    provider.m_207207_(values, this);
  }

  @Override
  public DensityFunction m_207456_(DensityFunction.Visitor visitor) {
    // The seed noise is taken from the visitor, so the copy is built from the visited noise.
    return visitor.m_214017_(new IslandFlood(this.input.m_207456_(visitor), visitor.m_213918_(this.seedNoise)));
  }

  @Override
  public double m_207402_() {
    // Values inside footprints are exactly 1.0 or -1.0, so both bounds are widened to include
    // them.
    return Math.min(this.input.m_207402_(), -1.0);
  }

  @Override
  public double m_207401_() {
    return Math.max(this.input.m_207401_(), 1.0);
  }

  @Override
  public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
    return CODEC;
  }
}
