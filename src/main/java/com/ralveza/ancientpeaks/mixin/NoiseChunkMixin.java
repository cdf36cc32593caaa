package com.ralveza.ancientpeaks.mixin;

import com.ralveza.ancientpeaks.world.HighlandsAccess;
import com.ralveza.ancientpeaks.world.HighlandsRegistry;
import com.ralveza.ancientpeaks.world.IslandSampler;

import java.util.List;

import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.NoiseRouter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(NoiseChunk.class)
public abstract class NoiseChunkMixin {

    @Inject(method = "cachedClimateSampler", at = @At("RETURN"))
    private void ancientpeaks$tag(NoiseRouter router, List<Climate.ParameterPoint> spawnTarget,
                                  CallbackInfoReturnable<Climate.Sampler> cir) {
        IslandSampler s = HighlandsRegistry.get(router);
        if (s != null) {
            ((HighlandsAccess) (Object) cir.getReturnValue()).ancientpeaks$set(s);
        }
    }
}
