package com.ralveza.ancientpeaks.world;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Custom density function telling the noise generator where the archipelago should be. It wraps the
 * dimension's original final density: where the column mask is zero it returns the ORIGINAL value,
 * untouched; where the mask is one it returns the island field; in between it blends the two by the
 * mask. The sampler is built from a digest of seed-noise samples (the same bits every time), so every
 * worker thread recomputes identical shapes and worldgen stays deterministic.
 */
public final class HighlandsDensity implements DensityFunction {
  public static final MapCodec<HighlandsDensity> DATA_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
      DensityFunction.f_208218_.fieldOf("input").forGetter(d -> d.input),
      DensityFunction.f_208218_.fieldOf("continents").forGetter(d -> d.continents),
      DensityFunction.NoiseHolder.f_223996_.fieldOf("seed_noise").forGetter(d -> d.seedNoise))
      .apply(instance, HighlandsDensity::new));
  public static final KeyDispatchDataCodec<HighlandsDensity> CODEC = KeyDispatchDataCodec.m_216238_(DATA_CODEC);

  /**
   * Per-thread cache of sampled columns. Four chunk slots, chosen by the parity of the chunk
   * coordinates, each hold the 256 columns of one chunk. A slot is invalidated when a different
   * chunk maps to it; columns are filled lazily on first use.
   */
  private static final class ColumnCache {
    /**
     * Long.MIN_VALUE marks an empty slot. No real chunk key can equal it, because a chunk x
     * derived from an int block x fits in 28 bits.
     */
    final long[] keys = { Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE };
    final IslandSampler.Column[][] cols = new IslandSampler.Column[4][256];

    ColumnCache() {
      for (IslandSampler.Column[] slotCols : cols) {
        for (int i = 0; i < 256; i++) {
          slotCols[i] = new IslandSampler.Column();
        }
      }
    }
  }

  private final DensityFunction input;
  private final DensityFunction continents;
  private final DensityFunction.NoiseHolder seedNoise;
  private final IslandSampler sampler; // null when the seed noise is unbound -> passthrough
  private final ThreadLocal<ColumnCache> cache;

  public HighlandsDensity(DensityFunction input, DensityFunction continents, DensityFunction.NoiseHolder seedNoise) {
    // Each public construction gets a fresh per-thread cache. The sampler stays null while the
    // seed noise has no bound noise.
    this(input, continents, seedNoise,
        seedNoise.f_223998_() == null ? null : IslandSampler.forSeed(seedFrom(seedNoise)),
        ThreadLocal.withInitial(ColumnCache::new));
  }

  // copy with different inputs: the sampler (a fixed function of the seed) and cache carry over
  private HighlandsDensity(DensityFunction input, DensityFunction continents, DensityFunction.NoiseHolder seedNoise,
      IslandSampler sampler, ThreadLocal<ColumnCache> cache) {
    this.input = input;
    this.continents = continents;
    this.seedNoise = seedNoise;
    this.sampler = sampler;
    this.cache = cache;
  }

  /** Stable 64-bit seed digest from mixed-coordinate noise samples so identical worlds rebuild identical islands. */
  static long seedFrom(DensityFunction.NoiseHolder holder) {
    // Each sample's bits are XORed in and then multiplied, so the same four samples in the same
    // order always give the same digest.
    long h = 1469598103934665603L;
    for (int i = 0; i < 4; i++) {
      h ^= Double.doubleToLongBits(holder.m_224006_(i * 13.37 + 0.5, i * 7.1 + 0.25, i * 3.3 + 0.75));
      h *= 0x100000001b3L;
    }
    return h;
  }

  public IslandSampler sampler() {
    return this.sampler;
  }

  public DensityFunction continents() {
    return this.continents;
  }

  /** The (cached) interpolated ingredients at one column. Consecutive probes mostly hit the warm slot. */
  public IslandSampler.Column column(DensityFunction.FunctionContext ctx) {
    ColumnCache cc = this.cache.get();
    int x = ctx.m_207115_(), z = ctx.m_207113_();
    int cx = x >> 4, cz = z >> 4;
    // The slot comes from the parity of both chunk coordinates. Chunk (3, -2) gives (1 << 1) | 0 =
    // slot 2, and any 2 by 2 block of neighbouring chunks uses all four slots.
    int slot = ((cx & 1) << 1) | (cz & 1);
    // cz is masked to 32 bits so that a negative cz cannot sign-extend over the cx half.
    long key = ((long) cx << 32) ^ (cz & 0xFFFFFFFFL);
    IslandSampler.Column[] slotCols = cc.cols[slot];
    if (cc.keys[slot] != key) {
      cc.keys[slot] = key;
      for (IslandSampler.Column col : slotCols) {
        // Marks every column of the reused slot stale so each is refilled on its next probe.
        col.x = Integer.MIN_VALUE;
      }
    }
    // Masking with 15 also maps negative coordinates into the chunk: x = -1 gives local 15.
    IslandSampler.Column c = slotCols[((x & 15) << 4) | (z & 15)];
    if (c.x != x || c.z != z) {
      this.sampler.fill(c, x, z);
    }
    return c;
  }

  @Override
  public double m_207386_(DensityFunction.FunctionContext ctx) {
    IslandSampler s = this.sampler;
    if (s == null || !s.ready()) { // no sampler or not ready
      return this.input.m_207386_(ctx);
    }
    IslandSampler.Column c = this.column(ctx);
    // Outside the mask the island field is never evaluated.
    if (c.m <= 0.0) {
      return this.input.m_207386_(ctx);
    }
    double ours = s.density(c, ctx.m_207115_(), ctx.m_207114_(), ctx.m_207113_());
    if (c.m >= 1.0) {
      return ours;
    }
    double orig = this.input.m_207386_(ctx);
    // Linear blend: orig -0.4, ours 0.6 and mask 0.25 give -0.4 + 1.0 * 0.25 = -0.15.
    return orig + (ours - orig) * c.m;
  }

  @Override
  public void m_207362_(double[] values, DensityFunction.ContextProvider provider) {
    provider.m_207207_(values, this);
  }

  @Override
  public DensityFunction m_207456_(DensityFunction.Visitor visitor) {
    // the sampler and cache are reused only when the visitor keeps the same noise; otherwise the copy
    // is rebuilt from the visited noise
    DensityFunction.NoiseHolder visitedNoise = visitor.m_213918_(this.seedNoise);
    // The noise is compared by reference. A match keeps the existing sampler and cache instead of
    // building new ones with forSeed.
    if (this.sampler != null && visitedNoise.f_223998_() == this.seedNoise.f_223998_()) {
      return visitor.m_214017_(new HighlandsDensity(this.input.m_207456_(visitor), this.continents.m_207456_(visitor), visitedNoise,
          this.sampler, this.cache));
    }
    return visitor.m_214017_(new HighlandsDensity(this.input.m_207456_(visitor), this.continents.m_207456_(visitor), visitedNoise));
  }

  @Override
  public double m_207402_() {
    // the result blends our field with the original via the column mask, so the range
    // must admit both the original's minimum and our field's bounds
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
