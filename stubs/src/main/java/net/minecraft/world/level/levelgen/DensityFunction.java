/* Stand-in for Minecraft's DensityFunction (host, not rebuilt here): a function of a block position giving a density, rebuilt through a Visitor (which binds noises to a seed); its codecs decode a number as a constant, a string as a reference to a registered density function and {"type": id, ...} through the codec registered under that id in the DENSITY_FUNCTION_TYPE registry. */
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;

import org.jetbrains.annotations.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public interface DensityFunction {
    /** Inline functions only: a number or a {"type": ...} object. */
    Codec<DensityFunction> DIRECT_CODEC = DensityFunctions.directCodec();
    /** Inline functions, numbers, or a string naming a registered density function. */
    Codec<DensityFunction> f_208218_ = DensityFunctions.holderHelperCodec();

    double m_207386_(FunctionContext ctx);

    void m_207362_(double[] values, ContextProvider provider);

    DensityFunction m_207456_(Visitor visitor);

    double m_207402_();

    double m_207401_();

    KeyDispatchDataCodec<? extends DensityFunction> m_214023_();

    interface FunctionContext {
        int m_207115_();
        int m_207114_();
        int m_207113_();
    }

    /** A batch of sample points, indexed 0..n-1. */
    interface ContextProvider {
        FunctionContext forIndex(int index);

        default void m_207207_(double[] values, DensityFunction function) {
            for (int i = 0; i < values.length; i++) values[i] = function.m_207386_(forIndex(i));
        }
    }

    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {
        @Override public int m_207115_() { return blockX; }
        @Override public int m_207114_() { return blockY; }
        @Override public int m_207113_() { return blockZ; }
    }

    interface Visitor {
        DensityFunction m_214017_(DensityFunction function);

        default NoiseHolder m_213918_(NoiseHolder noise) { return noise; }
    }

    /** A function without inputs: fills directly and is mapped as a single node. */
    interface SimpleFunction extends DensityFunction {
        @Override default void m_207362_(double[] values, ContextProvider provider) { provider.m_207207_(values, this); }
        @Override default DensityFunction m_207456_(Visitor visitor) { return visitor.m_214017_(this); }
    }

    /** A noise reference: the registry key of its parameters (or inline parameters) and, once bound to a seed, the noise. */
    record NoiseHolder(@Nullable ResourceKey<NormalNoise.NoiseParameters> key,
                       @Nullable NormalNoise.NoiseParameters parameters,
                       @Nullable NormalNoise f_223998_) {
        /** A string noise id, or an inline {"firstOctave", "amplitudes"} object. */
        public static final Codec<NoiseHolder> f_223996_ = DensityFunctions.noiseHolderCodec();
        public static final Codec<NoiseHolder> CODEC = f_223996_;

        public NoiseHolder(ResourceKey<NormalNoise.NoiseParameters> key) { this(key, null, null); }

        public double m_224006_(double x, double y, double z) { return f_223998_ == null ? 0.0 : f_223998_.getValue(x, y, z); }

        public double maxValue() { return f_223998_ == null ? 1.0 : f_223998_.maxValue(); }
    }
}
