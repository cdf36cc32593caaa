package com.ralveza.ancientpeaks.mixin;

import com.ralveza.ancientpeaks.world.IslandSampler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "dev.streamsreflowing.core.RiverEngine", remap = false)
public class StreamsVetoMixin {

    private static final long NO_STREAM = -9223372034707292160L;

    @Inject(method = "vetoProbeAt(II)J", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void ancientpeaks$calmGround(int x, int z, CallbackInfoReturnable<Long> cir) {
        IslandSampler s = IslandSampler.ACTIVE;
        if (s != null && s.calmGround(x, z)) {
            cir.setReturnValue(NO_STREAM);
        }
    }
}
