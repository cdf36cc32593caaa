/* Stand-in for Minecraft's RandomState (host, not rebuilt here): a dimension's noise settings bound to a world seed: the noise router with each noise made from the seed and the noise's id (through a DensityFunction.Visitor over every function of the router), and the climate sampler over the router's climate functions. */
package net.minecraft.world.level.levelgen;

import java.util.*;

import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class RandomState {
    private final NoiseRouter f_224548_;
    private final Climate.Sampler f_224549_;
    private final NoiseGeneratorSettings settings;
    private final long seed;
    private final HolderGetter<NormalNoise.NoiseParameters> noiseLookup;
    private final Map<Object, NormalNoise> noises = new HashMap<>();

    private RandomState(NoiseGeneratorSettings settings, HolderGetter<NormalNoise.NoiseParameters> noises, long seed) {
        this.settings = settings;
        this.seed = seed;
        this.noiseLookup = noises;
        DensityFunction.Visitor binder = new DensityFunction.Visitor() {
            @Override public DensityFunction m_214017_(DensityFunction function) { return function; }

            @Override public DensityFunction.NoiseHolder m_213918_(DensityFunction.NoiseHolder holder) {
                if (holder.f_223998_() != null) return holder;
                NormalNoise.NoiseParameters p = holder.parameters() != null ? holder.parameters() : parameters(holder.key());
                return new DensityFunction.NoiseHolder(holder.key(), p, noise(holder.key() != null ? holder.key() : p, p));
            }
        };
        NoiseRouter r = settings.noiseRouter().mapAll(binder);
        this.f_224548_ = r;
        this.f_224549_ = new Climate.Sampler(r.temperature(), r.vegetation(), r.f_209386_(), r.erosion(), r.depth(), r.ridges(),
                settings.spawnTarget());
    }

    /** The server's way in: binds {@code settings} to {@code seed}, looking noises up in {@code noises}. */
    public static RandomState create(NoiseGeneratorSettings settings, HolderGetter<NormalNoise.NoiseParameters> noises, long seed) {
        return new RandomState(settings, noises, seed);
    }

    public NoiseRouter router() { return f_224548_; }

    public Climate.Sampler m_224579_() { return f_224549_; }

    public NoiseGeneratorSettings settings() { return settings; }

    public long seed() { return seed; }

    private NormalNoise.NoiseParameters parameters(ResourceKey<NormalNoise.NoiseParameters> key) {
        if (key == null) throw new IllegalStateException("Noise holder without noise");
        NormalNoise.NoiseParameters p = null;
        if (noiseLookup != null) {
            try { p = noiseLookup.get(key).map(Holder::m_203334_).orElse(null); }
            catch (IllegalStateException unbound) { p = null; }
        }
        if (p == null) p = BuiltInRegistries.registry(Registries.NOISE).m_7745_(key.m_135782_());
        if (p == null) throw new IllegalStateException("Missing noise " + key.m_135782_());
        return p;
    }

    private synchronized NormalNoise noise(Object id, NormalNoise.NoiseParameters p) {
        return noises.computeIfAbsent(id, k -> {
            String name = k instanceof ResourceKey<?> rk ? rk.m_135782_().toString() : "inline:" + p;
            return NormalNoise.create(RandomSource.create(mix(seed, name)), p);
        });
    }

    /** The seed mixed with a 64-bit hash of a name. */
    static long mix(long seed, String name) {
        long h = 0xcbf29ce484222325L;
        for (int i = 0; i < name.length(); i++) { h ^= name.charAt(i); h *= 0x100000001b3L; }
        return splitmix(seed ^ splitmix(h));
    }

    private static long splitmix(long z) {
        z += 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
