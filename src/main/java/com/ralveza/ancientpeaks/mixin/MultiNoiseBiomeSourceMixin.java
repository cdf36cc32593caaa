package com.ralveza.ancientpeaks.mixin;

import com.ralveza.ancientpeaks.AncientPeaks;
import com.ralveza.ancientpeaks.world.HighlandsAccess;
import com.ralveza.ancientpeaks.world.IslandSampler;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MultiNoiseBiomeSource.class)
public abstract class MultiNoiseBiomeSourceMixin {

    @Unique
    private static final ThreadLocal<IslandSampler.Column[]> COLS =
            ThreadLocal.withInitial(() -> {
                IslandSampler.Column[] cols = new IslandSampler.Column[16];
                for (int i = 0; i < 16; i++) cols[i] = new IslandSampler.Column();
                return cols;
            });

    @Inject(
            method = "getNoiseBiome(IIILnet/minecraft/world/level/biome/Climate$Sampler;)Lnet/minecraft/core/Holder;",
            at = @At("HEAD"), cancellable = true)
    private void ancientpeaks$islands(int qx, int qy, int qz, Climate.Sampler climate,
                                      CallbackInfoReturnable<Holder<Biome>> cir) {
        Holder<Biome>[] biomes = AncientPeaks.zoneBiomes;
        if (biomes == null || qy < 8) return;

        IslandSampler s = ((HighlandsAccess) (Object) climate).ancientpeaks$sampler();
        if (s == null) return;

        int x = qx << 2;
        int z = qz << 2;

        if (s.islandAt(x, z) == null) return;

        IslandSampler.Column[] cache = COLS.get();
        IslandSampler.Column c = cache[((qx & 3) << 2) | (qz & 3)];
        if (c.x != x || c.z != z || c.is == null) {
            s.fill(c, x, z);
        }

        IslandSampler.Zone zone = s.zone(c, qy << 2);
        Holder<Biome> b = biomes[zone.ordinal()];
        if (b != null) cir.setReturnValue(b);
    }
}
