package com.ralveza.ancientpeaks.mixin;

import com.ralveza.ancientpeaks.AncientPeaks;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BiomeSource.class)
public abstract class BiomeSourceMixin {

    @Unique
    private Set<Holder<Biome>> ancientpeaks$base;

    @Unique
    private Set<Holder<Biome>> ancientpeaks$withIsland;

    @Inject(method = "possibleBiomes", at = @At("RETURN"), cancellable = true)
    private void ancientpeaks$withIsland(CallbackInfoReturnable<Set<Holder<Biome>>> cir) {
        if (!((Object) this instanceof MultiNoiseBiomeSource)) {
            return;
        }
        Holder<Biome>[] ours = AncientPeaks.zoneBiomes;
        if (ours == null) {
            return;
        }

        Set<Holder<Biome>> base = cir.getReturnValue();
        if (base != ancientpeaks$base) {
            boolean overworld = base.stream().anyMatch(holder -> holder.m_203565_(Biomes.f_48225_));
            Set<Holder<Biome>> s = base;
            if (overworld) {
                s = new HashSet<>(base);
                for (Holder<Biome> h : ours) {
                    if (h != null) {
                        s.add(h);
                    }
                }
            }
            ancientpeaks$withIsland = s;
            ancientpeaks$base = base;
        }
        cir.setReturnValue(ancientpeaks$withIsland);
    }
}
