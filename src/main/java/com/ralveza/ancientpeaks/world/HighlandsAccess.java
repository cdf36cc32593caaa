package com.ralveza.ancientpeaks.world;

import org.jetbrains.annotations.Nullable;

/**
 * Gives access to the {@link IslandSampler} attached to a random state.
 */
public interface HighlandsAccess {
    /**
     * May be null. Callers that cast to this interface must handle that.
     */
    @Nullable IslandSampler ancientpeaks$sampler();

    /**
     * Attaches the sampler that later calls return.
     */
    void ancientpeaks$set(IslandSampler sampler);
}
