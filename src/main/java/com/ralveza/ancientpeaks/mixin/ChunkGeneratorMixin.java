package com.ralveza.ancientpeaks.mixin;

import com.ralveza.ancientpeaks.AncientPeaks;
import com.ralveza.ancientpeaks.world.GorgeDecorFeature;
import com.ralveza.ancientpeaks.world.GorgeRiverFeature;
import com.ralveza.ancientpeaks.world.PlainsBloom;
import com.ralveza.ancientpeaks.world.StreamDecor;
import com.ralveza.ancientpeaks.world.StreamEnds;

import java.util.function.BiConsumer;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChunkGenerator.class)
public abstract class ChunkGeneratorMixin {

    @Inject(method = "applyBiomeDecoration", at = @At("TAIL"))
    private void ancientpeaks$islandWater(WorldGenLevel level, ChunkAccess chunk, StructureManager structures, CallbackInfo ci) {
        ChunkPos cp = chunk.m_7697_();
        RandomSource r = new WorldgenRandom(
                new XoroshiroRandomSource(level.m_7328_() ^ cp.m_45588_() * -7046029254386353131L));
        GorgeDecorFeature.run(level, cp, r);
        GorgeRiverFeature.run(level, cp, r);

        try { StreamDecor.run(level, cp); }
        catch (RuntimeException e) { AncientPeaks.LOGGER.error("Stream dressing failed in {}", cp, e); }
        try { StreamEnds.run(level, cp); }
        catch (RuntimeException e) { AncientPeaks.LOGGER.error("Stream ends failed in {}", cp, e); }
        try { PlainsBloom.run(level, cp); }
        catch (RuntimeException e) { AncientPeaks.LOGGER.error("Plains bloom failed in {}", cp, e); }

        for (BiConsumer<WorldGenLevel, ChunkPos> hook : AncientPeaks.DECORATION_HOOKS) {
            try { hook.accept(level, cp); }
            catch (RuntimeException e) { AncientPeaks.LOGGER.error("Decoration hook failed in {}", cp, e); }
        }
    }
}
