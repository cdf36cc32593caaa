package com.ralveza.ancientpeaks.mixin;

import com.ralveza.ancientpeaks.world.HighlandsAccess;
import com.ralveza.ancientpeaks.world.HighlandsDensity;
import com.ralveza.ancientpeaks.world.HighlandsRegistry;
import com.ralveza.ancientpeaks.world.IslandSampler;

import net.minecraft.core.HolderGetter;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RandomState.class)
public abstract class RandomStateMixin implements HighlandsAccess {

    @Shadow @Final private NoiseRouter f_224548_;
    @Shadow @Final private Climate.Sampler f_224549_;

    @Unique
    private IslandSampler ancientpeaks$s;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void ancientpeaks$find(NoiseGeneratorSettings settings, HolderGetter<NormalNoise.NoiseParameters> noises,
                                   long seed, CallbackInfo ci) {
        final IslandSampler[] found = new IslandSampler[1];
        f_224548_.f_209391_().m_207456_((df) -> {
            if (df instanceof HighlandsDensity h && h.sampler() != null && found[0] == null) {
                found[0] = h.sampler();
            }
            return df;
        });
        if (found[0] == null) return;

        IslandSampler s = found[0];
        DensityFunction cont = f_224548_.f_209386_();
        s.setContinents((x, z) -> cont.m_207386_(new DensityFunction.SinglePointContext(x, 0, z)));
        ancientpeaks$s = s;
        ((HighlandsAccess) (Object) f_224549_).ancientpeaks$set(s);

        HighlandsRegistry.put(f_224548_, s);
    }

    @Override
    public IslandSampler ancientpeaks$sampler() {
        return ancientpeaks$s;
    }

    @Override
    public void ancientpeaks$set(IslandSampler s) {
        ancientpeaks$s = s;
    }
}
