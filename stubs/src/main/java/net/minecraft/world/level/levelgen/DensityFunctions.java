/* Stand-in for Minecraft's DensityFunctions (host, not rebuilt here): the few plain density function types the stand-in's own vanilla data uses (constant, noise, add, mul, y_clamped_gradient), references to registered density functions, and the codecs behind DensityFunction's codecs. */
package net.minecraft.world.level.levelgen;

import com.google.gson.*;
import com.mojang.serialization.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class DensityFunctions {
    /** Registry of named density functions (data/<ns>/worldgen/density_function/*.json), which strings refer to. */
    public static final ResourceKey<Registry<DensityFunction>> REGISTRY =
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "worldgen/density_function"));

    /** How a string reference is resolved (default: the REGISTRY entry in BuiltInRegistries); a server may replace it. */
    private static volatile Function<ResourceLocation, DensityFunction> referenceLookup =
            id -> BuiltInRegistries.registry(REGISTRY).m_7745_(id);

    private DensityFunctions() {}

    /** Makes sure the stand-in's own types are registered. */
    public static void bootstrap() { Types.init(); }

    public static void setReferenceLookup(Function<ResourceLocation, DensityFunction> lookup) { referenceLookup = lookup; }

    public static DensityFunction zero() { return new Constant(0.0); }

    // ---- codecs (built without touching the type records, so that class initialisation has no cycles) ----

    /** A JSON number as a double. */
    public static final Codec<Double> NUMBER = codec(j -> j instanceof JsonPrimitive p && p.isNumber()
            ? DataResult.success(p.getAsDouble()) : DataResult.error("Not a number: " + j), d -> DataResult.success(new JsonPrimitive(d)));

    /** Host-internal: a codec from a JSON decoding and an encoding function. */
    public static <A> Codec<A> codec(Function<JsonElement, DataResult<A>> decode, Function<A, DataResult<JsonElement>> encode) {
        return new Codec<>() {
            @Override public DataResult<A> parse(JsonElement json) { return decode.apply(json); }
            @Override public DataResult<JsonElement> encodeStart(A value) { return encode.apply(value); }
        };
    }

    private static MappedRegistry<Codec<? extends DensityFunction>> types() {
        bootstrap();
        return BuiltInRegistries.registry(Registries.f_256746_);
    }

    private static Codec<? extends DensityFunction> typeCodec(ResourceLocation id) { return types().m_7745_(id); }

    private static ResourceLocation typeId(DensityFunction f) {
        return types().getResourceKey(f.m_214023_().f_216232_()).map(ResourceKey::m_135782_).orElse(null);
    }

    static Codec<DensityFunction> typedCodec() {
        Codec<DensityFunction> dispatch = ResourceLocation.CODEC.dispatch("type", DensityFunctions::typeId, DensityFunctions::typeCodec);
        return codec(j -> {
            if (j instanceof JsonObject o) {
                if (!o.has("type")) return DataResult.error("Density function without type: " + j);
                ResourceLocation id = ResourceLocation.m_135820_(o.get("type").getAsString());
                if (id == null || typeCodec(id) == null) return DataResult.error("Unknown density function type " + o.get("type"));
                return dispatch.parse(o);
            }
            return DataResult.error("Not a density function: " + j);
        }, f -> {
            if (typeId(f) == null) return DataResult.error("Unregistered density function type of " + f);
            return dispatch.encodeStart(f);
        });
    }

    static Codec<DensityFunction> directCodec() {
        Codec<DensityFunction> typed = typedCodec();
        return codec(j -> j instanceof JsonPrimitive p && p.isNumber() ? DataResult.success(new Constant(p.getAsDouble())) : typed.parse(j),
                f -> f instanceof Constant c ? DataResult.success(new JsonPrimitive(c.value())) : typed.encodeStart(f));
    }

    static Codec<DensityFunction> holderHelperCodec() {
        Codec<DensityFunction> direct = directCodec();
        return codec(j -> {
            if (j instanceof JsonPrimitive p && p.isString()) {
                ResourceLocation id = ResourceLocation.m_135820_(p.getAsString());
                return id == null ? DataResult.error("Bad density function id " + j) : DataResult.success(new Ref(id));
            }
            return direct.parse(j);
        }, f -> f instanceof Ref r ? DataResult.success(new JsonPrimitive(r.id().toString())) : direct.encodeStart(f));
    }

    static Codec<DensityFunction.NoiseHolder> noiseHolderCodec() {
        return codec(j -> {
            if (j instanceof JsonPrimitive p && p.isString()) {
                ResourceLocation id = ResourceLocation.m_135820_(p.getAsString());
                if (id == null) return DataResult.error("Bad noise id " + j);
                return DataResult.success(new DensityFunction.NoiseHolder(ResourceKey.m_135785_(Registries.NOISE, id)));
            }
            return NormalNoise.NoiseParameters.DIRECT_CODEC.parse(j).map(np -> new DensityFunction.NoiseHolder(null, np, null));
        }, h -> h.key() != null ? DataResult.success(new JsonPrimitive(h.key().m_135782_().toString()))
                : h.parameters() != null ? NormalNoise.NoiseParameters.DIRECT_CODEC.encodeStart(h.parameters())
                : DataResult.error("Noise holder without noise"));
    }

    // ---- the types ----

    /** Registers the stand-in's types once, on first use of DensityFunction's codecs. */
    static final class Types {
        static {
            register("constant", Constant.CODEC);
            register("noise", Noise.CODEC);
            register("add", Add.CODEC);
            register("mul", Mul.CODEC);
            register("y_clamped_gradient", YClampedGradient.CODEC);
        }

        static void init() {}

        private static void register(String name, KeyDispatchDataCodec<? extends DensityFunction> codec) {
            MappedRegistry<Codec<? extends DensityFunction>> reg = BuiltInRegistries.registry(Registries.f_256746_);
            ResourceKey<Codec<? extends DensityFunction>> key = ResourceKey.m_135785_(Registries.f_256746_, new ResourceLocation("minecraft", name));
            if (reg.m_7745_(key.m_135782_()) == null) reg.register(key, codec.f_216232_());
        }
    }

    public record Constant(double value) implements DensityFunction.SimpleFunction {
        static final KeyDispatchDataCodec<Constant> CODEC = KeyDispatchDataCodec.m_216238_(
                NUMBER.fieldOf("argument").xmap(Constant::new, Constant::value));

        @Override public double m_207386_(FunctionContext ctx) { return value; }
        @Override public void m_207362_(double[] values, ContextProvider provider) { java.util.Arrays.fill(values, value); }
        @Override public double m_207402_() { return value; }
        @Override public double m_207401_() { return value; }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() { return CODEC; }
    }

    /** noise value at (x * xz_scale, y * y_scale, z * xz_scale). */
    public record Noise(DensityFunction.NoiseHolder noise, double xzScale, double yScale) implements DensityFunction {
        static final KeyDispatchDataCodec<Noise> CODEC = KeyDispatchDataCodec.m_216238_(RecordCodecBuilder.mapCodec(i -> i.group(
                DensityFunction.NoiseHolder.f_223996_.fieldOf("noise").forGetter(Noise::noise),
                NUMBER.optionalFieldOf("xz_scale", 1.0).forGetter(Noise::xzScale),
                NUMBER.optionalFieldOf("y_scale", 1.0).forGetter(Noise::yScale)).apply(i, Noise::new)));

        @Override public double m_207386_(FunctionContext ctx) {
            return noise.m_224006_(ctx.m_207115_() * xzScale, ctx.m_207114_() * yScale, ctx.m_207113_() * xzScale);
        }
        @Override public void m_207362_(double[] values, ContextProvider provider) { provider.m_207207_(values, this); }
        @Override public DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(new Noise(visitor.m_213918_(noise), xzScale, yScale));
        }
        @Override public double m_207402_() { return -noise.maxValue(); }
        @Override public double m_207401_() { return noise.maxValue(); }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() { return CODEC; }
    }

    public record Add(DensityFunction argument1, DensityFunction argument2) implements DensityFunction {
        static final KeyDispatchDataCodec<Add> CODEC = KeyDispatchDataCodec.m_216238_(RecordCodecBuilder.mapCodec(i -> i.group(
                DensityFunction.f_208218_.fieldOf("argument1").forGetter(Add::argument1),
                DensityFunction.f_208218_.fieldOf("argument2").forGetter(Add::argument2)).apply(i, Add::new)));

        @Override public double m_207386_(FunctionContext ctx) { return argument1.m_207386_(ctx) + argument2.m_207386_(ctx); }
        @Override public void m_207362_(double[] values, ContextProvider provider) {
            argument1.m_207362_(values, provider);
            double[] b = new double[values.length];
            argument2.m_207362_(b, provider);
            for (int i = 0; i < values.length; i++) values[i] += b[i];
        }
        @Override public DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(new Add(argument1.m_207456_(visitor), argument2.m_207456_(visitor)));
        }
        @Override public double m_207402_() { return argument1.m_207402_() + argument2.m_207402_(); }
        @Override public double m_207401_() { return argument1.m_207401_() + argument2.m_207401_(); }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() { return CODEC; }
    }

    public record Mul(DensityFunction argument1, DensityFunction argument2) implements DensityFunction {
        static final KeyDispatchDataCodec<Mul> CODEC = KeyDispatchDataCodec.m_216238_(RecordCodecBuilder.mapCodec(i -> i.group(
                DensityFunction.f_208218_.fieldOf("argument1").forGetter(Mul::argument1),
                DensityFunction.f_208218_.fieldOf("argument2").forGetter(Mul::argument2)).apply(i, Mul::new)));

        @Override public double m_207386_(FunctionContext ctx) {
            double a = argument1.m_207386_(ctx);
            return a == 0.0 ? 0.0 : a * argument2.m_207386_(ctx);
        }
        /**
         * Unlike Minecraft, which evaluates argument2 one point at a time and only where argument1
         * is nonzero, this batch path fills argument2 everywhere, so a zero times an infinite or
         * NaN value gives NaN here but 0 from m_207386_.
         */
        @Override public void m_207362_(double[] values, ContextProvider provider) {
            argument1.m_207362_(values, provider);
            double[] b = new double[values.length];
            argument2.m_207362_(b, provider);
            for (int i = 0; i < values.length; i++) values[i] *= b[i];
        }
        @Override public DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(new Mul(argument1.m_207456_(visitor), argument2.m_207456_(visitor)));
        }
        private double[] corners() {
            double a0 = argument1.m_207402_(), a1 = argument1.m_207401_(), b0 = argument2.m_207402_(), b1 = argument2.m_207401_();
            return new double[] { a0 * b0, a0 * b1, a1 * b0, a1 * b1 };
        }
        @Override public double m_207402_() { return java.util.Arrays.stream(corners()).min().getAsDouble(); }
        @Override public double m_207401_() { return java.util.Arrays.stream(corners()).max().getAsDouble(); }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() { return CODEC; }
    }

    /** from_value at y <= from_y, to_value at y >= to_y, linear in between. */
    public record YClampedGradient(int fromY, int toY, double fromValue, double toValue) implements DensityFunction.SimpleFunction {
        static final KeyDispatchDataCodec<YClampedGradient> CODEC = KeyDispatchDataCodec.m_216238_(RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.INT.fieldOf("from_y").forGetter(YClampedGradient::fromY),
                Codec.INT.fieldOf("to_y").forGetter(YClampedGradient::toY),
                NUMBER.fieldOf("from_value").forGetter(YClampedGradient::fromValue),
                NUMBER.fieldOf("to_value").forGetter(YClampedGradient::toValue)).apply(i, YClampedGradient::new)));

        @Override public double m_207386_(FunctionContext ctx) {
            int y = ctx.m_207114_();
            if (fromY == toY) return y < fromY ? fromValue : toValue;
            double t = (double) (y - fromY) / (toY - fromY);
            t = Math.max(0.0, Math.min(1.0, t));
            return fromValue + t * (toValue - fromValue);
        }
        @Override public double m_207402_() { return Math.min(fromValue, toValue); }
        @Override public double m_207401_() { return Math.max(fromValue, toValue); }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() { return CODEC; }
    }

    /** A named density function, resolved on first use; mapping inlines the resolved function. */
    public static final class Ref implements DensityFunction {
        private final ResourceLocation id;
        private volatile DensityFunction resolved;

        public Ref(ResourceLocation id) { this.id = id; }

        public ResourceLocation id() { return id; }

        public DensityFunction resolve() {
            DensityFunction f = resolved;
            if (f == null) {
                f = referenceLookup.apply(id);
                // An unknown id fails only here, at first use, as an IllegalStateException;
                // Minecraft reports an unbound density function reference while loading the
                // registry data.
                if (f == null) throw new IllegalStateException("Unknown density function " + id);
                resolved = f;
            }
            return f;
        }

        @Override public double m_207386_(FunctionContext ctx) { return resolve().m_207386_(ctx); }
        @Override public void m_207362_(double[] values, ContextProvider provider) { resolve().m_207362_(values, provider); }
        /**
         * The visitor sees only the resolved function's nodes and never this reference, whereas
         * Minecraft also passes its holder wrapper to the visitor.
         */
        @Override public DensityFunction m_207456_(Visitor visitor) { return resolve().m_207456_(visitor); }
        @Override public double m_207402_() { return resolve().m_207402_(); }
        @Override public double m_207401_() { return resolve().m_207401_(); }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() { return resolve().m_214023_(); }
        @Override public boolean equals(Object o) { return o instanceof Ref r && r.id.equals(id); }
        @Override public int hashCode() { return id.hashCode(); }
        @Override public String toString() { return "Ref[" + id + "]"; }
    }
}
