package com.ralveza.ancientpeaks.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Dresses sparsely vegetated grassland chunks on islands: where enough open grass lies above y 63
 * and little of it is already covered, plants grass, tall grass, ferns and flowers on the bare grass
 * blocks. Placement uses a per-block hash against thresholds modulated by a smooth patch pattern,
 * so the vegetation thickens in patch cores and thins toward their edges.
 */
public final class PlainsBloom {
  private PlainsBloom() {
  }

  /**
   * The first entry is listed twice, so it is picked twice as often as each other flower.
   */
  private static final Block[] FLOWERS = {
      Blocks.f_50111_, Blocks.f_50112_, Blocks.f_50120_, Blocks.f_50121_, Blocks.f_50115_,
      Blocks.f_50111_, Blocks.f_50114_, Blocks.f_50118_, Blocks.f_50116_ };

  public static void run(WorldGenLevel level, ChunkPos cp) {
    IslandSampler s = IslandSampler.ACTIVE;
    if (s == null || s.islandAt(cp.m_151390_(), cp.m_151393_()) == null) {
      return;
    }
    BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
    int[] topsY = new int[256];
    int grass = 0;
    int covered = 0;
    // pass 1: record bare grass columns and count open columns that already carry vegetation
    for (int i = 0; i < 256; i++) {
      int x = cp.m_45604_() + (i & 15);
      int z = cp.m_45605_() + (i >> 4);
      // The heightmap gives the first free y, so minus one is the topmost block.
      int topY = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;
      // MIN_VALUE means the column gets nothing in pass 2.
      topsY[i] = Integer.MIN_VALUE;
      // Columns topping out at y 63 or lower are ignored entirely and count toward neither total.
      if (topY <= Island.SEA) {
        continue;
      }
      BlockState top = level.m_8055_(cur.m_122178_(x, topY, z));
      if (top.m_60713_(Blocks.f_50440_)) {
        // bare grass block with air above in a grassland biome: a candidate for planting
        if (grassland(level, cur.m_122178_(x, topY + 1, z))) {
          grass++;
          topsY[i] = topY;
        }
      } else if (top.m_247087_() && top.m_60819_().m_76178_() && !top.m_60795_()
          && level.m_8055_(cur.m_122178_(x, topY - 1, z)).m_60713_(Blocks.f_50440_)) {
        // replaceable, dry plant already standing on grass
        grass++;
        covered++;
      } else if (top.m_60734_() instanceof DoublePlantBlock) {
        grass++;
        covered++;
      }
    }
    // The chunk needs at least 48 counted columns and existing cover under 15 percent. With grass
    // 60, it is skipped once covered reaches 9.
    if (grass < 48 || covered >= grass * 0.15) {
      return;
    }
    // Placement repeats exactly for the same world seed and differs between seeds.
    long wseed = level.m_7328_() ^ 0x51ED270B27C3A8E5L;
    // pass 2: plant on the recorded bare grass columns
    for (int i = 0; i < 256; i++) {
      if (topsY[i] == Integer.MIN_VALUE) {
        continue;
      }
      int x = cp.m_45604_() + (i & 15);
      int z = cp.m_45605_() + (i >> 4);
      int plantY = topsY[i] + 1;
      double cell = hash(x, z, wseed);
      // smooth 0..1 patch pattern shared by all plant kinds
      double pat = 0.5 + 0.5 * Math.sin(x * 0.11 + Math.cos(z * 0.07) * 3.0) * Math.cos(z * 0.09 + x * 0.03);
      BlockPos at = new BlockPos(x, plantY, z);
      if (!level.m_8055_(at).m_60795_()) {
        continue;
      }
      double grassP = 0.18 + 0.40 * pat; // ~18% at the patch edges -> ~58% in the patch cores
      // The bands stack on one hash. At pat 0.5: grass below 0.38, tall plant to 0.43, the next
      // plant to 0.46, flowers to 0.485, nothing above.
      if (cell < grassP) {
        level.m_7731_(at, Blocks.f_50034_.m_49966_(), 2);
      } else if (cell < grassP + 0.05 && level.m_8055_(at.m_7494_()).m_60795_()) {
        level.m_7731_(at, Blocks.f_50359_.m_49966_().m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.LOWER), 2);
        level.m_7731_(at.m_7494_(), Blocks.f_50359_.m_49966_().m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER), 2);
      } else if (cell < grassP + 0.08) {
        level.m_7731_(at, Blocks.f_50035_.m_49966_(), 2);
      } else if (cell < grassP + 0.08 + 0.05 * pat) {
        // occasional flowers, more of them in the patch cores
        level.m_7731_(at, FLOWERS[(int) (hash(z, x, wseed) * FLOWERS.length) % FLOWERS.length].m_49966_(), 2);
      }
    }
  }

  /** True if the block above the ground is air and its biome is plains or highland_meadow. */
  private static boolean grassland(WorldGenLevel level, BlockPos above) {
    if (!level.m_8055_(above).m_60795_()) {
      return false;
    }
    Holder<Biome> biome = level.m_204166_(above);
    return biome.m_203565_(StreamEnds.PLAINS)
        || biome.m_203543_().map(k -> k.m_135782_().m_135815_().equals("highland_meadow")).orElse(false);
  }

  private static double hash(int x, int z, long seed) {
    long h = seed ^ (x * -7046029254386353131L) ^ (z * -4417276706812531889L);
    h = (h ^ (h >>> 31)) * -4658895280553007687L;
    h ^= (h >>> 29);
    // Keeps 40 bits of the mix and divides by 2^40, giving a value in [0, 1).
    return ((h >>> 11) & 0xFFFFFFFFFFL) / (double) (1L << 40);
  }
}
