package com.ralveza.ancientpeaks.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralveza.ancientpeaks.mixin.SurfaceContextAccessor;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.SurfaceRules;

/**
 * True where any direct horizontal neighbour within the same chunk has a terrain height differing
 * from this column by >= threshold. Uses heights, not block identity.
 */
public record SteepAny(int threshold) implements SurfaceRules.ConditionSource {
  public static final Codec<SteepAny> CODEC_RAW = RecordCodecBuilder.create(instance -> instance.group(
      Codec.INT.optionalFieldOf("threshold", 3).forGetter(SteepAny::threshold))
      .apply(instance, SteepAny::new));
  public static final KeyDispatchDataCodec<SteepAny> CODEC = KeyDispatchDataCodec.m_216236_(CODEC_RAW);

  @Override
  public KeyDispatchDataCodec<? extends SurfaceRules.ConditionSource> m_213794_() {
    return CODEC;
  }

  @Override
  public SurfaceRules.Condition apply(SurfaceRules.Context context) {
    // the context's chunk and block position are read through a mixin accessor
    SurfaceContextAccessor ctx = (SurfaceContextAccessor) (Object) context;
    // Positions are read each time the condition is tested, not when it is built, so it follows
    // the context's current block.
    return () -> {
      ChunkAccess chunk = ctx.ancientpeaks$chunk();
      int lx = ctx.ancientpeaks$blockX() & 15;
      int lz = ctx.ancientpeaks$blockZ() & 15;
      int h = chunk.m_5885_(Heightmap.Types.WORLD_SURFACE_WG, lx, lz);
      // 4-connectivity: only the direct neighbours, skipping those outside this chunk
      for (int[] d : new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } }) {
        int nx = lx + d[0];
        int nz = lz + d[1];
        // Both columns at a chunk border skip each other, so a height step across the border is
        // never detected.
        if (nx < 0 || nx > 15 || nz < 0 || nz > 15) {
          continue;
        }
        // The test is inclusive: with the default threshold 3, heights 70 and 67 count as steep.
        if (Math.abs(chunk.m_5885_(Heightmap.Types.WORLD_SURFACE_WG, nx, nz) - h) >= this.threshold) {
          return true;
        }
      }
      return false;
    };
  }
}
