package com.ralveza.ancientpeaks.world;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.levelgen.NoiseRouter;

/**
 * The active archipelago sampler per noise router, in a synchronized map. Weak keys so discarded
 * routers can be collected.
 */
public final class HighlandsRegistry {
  /**
   * A later put for the same router replaces its sampler. get returns null for a router that was
   * never put.
   */
  private static final Map<NoiseRouter, IslandSampler> MAP = Collections.synchronizedMap(new WeakHashMap<>());

  public static void put(NoiseRouter router, IslandSampler sampler) {
    MAP.put(router, sampler);
  }

  public static IslandSampler get(NoiseRouter router) {
    return MAP.get(router);
  }
}
