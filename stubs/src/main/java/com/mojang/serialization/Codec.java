/* Stand-in for DataFixerUpper's Codec (host library, not rebuilt here): decodes gson JSON into values and encodes them back. */
package com.mojang.serialization;

import com.google.gson.*;
import com.mojang.datafixers.util.Either;
import java.util.*;
import java.util.function.*;

/**
 * Decodes and encodes gson JSON only: unlike DataFixerUpper's Codec, parse and encodeStart take no
 * DynamicOps argument, so these codecs cannot read or write any other format.
 */
public interface Codec<A> {
    DataResult<A> parse(JsonElement json);

    DataResult<JsonElement> encodeStart(A value);

    PrimitiveCodec<Boolean> BOOL = PrimitiveCodec.of("Bool", j -> {
        if (j instanceof JsonPrimitive p && p.isBoolean()) return DataResult.success(p.getAsBoolean());
        if (j instanceof JsonPrimitive p && p.isNumber()) return DataResult.success(p.getAsNumber().byteValue() != 0);
        return DataResult.error("Not a boolean: " + j);
    }, JsonPrimitive::new);
    PrimitiveCodec<Integer> INT = PrimitiveCodec.of("Int", j -> Codecs.number(j).map(Number::intValue), JsonPrimitive::new);
    PrimitiveCodec<Float> FLOAT = PrimitiveCodec.of("Float", j -> Codecs.number(j).map(Number::floatValue), JsonPrimitive::new);
    PrimitiveCodec<Double> DOUBLE = PrimitiveCodec.of("Double", j -> Codecs.number(j).map(Number::doubleValue), JsonPrimitive::new);
    PrimitiveCodec<String> STRING = PrimitiveCodec.of("String", j -> j instanceof JsonPrimitive p && p.isString()
            ? DataResult.success(p.getAsString()) : DataResult.error("Not a string: " + j), JsonPrimitive::new);

    /** Host-internal: a codec from a decoding and an encoding function. */
    static <A> Codec<A> of(Function<JsonElement, DataResult<A>> decoder, Function<? super A, DataResult<JsonElement>> encoder) {
        return new Codec<>() {
            @Override public DataResult<A> parse(JsonElement json) { return decoder.apply(json); }

            @Override public DataResult<JsonElement> encodeStart(A value) { return encoder.apply(value); }
        };
    }

    static <A> Codec<A> unit(Supplier<A> value) {
        return of(j -> DataResult.success(value.get()), a -> DataResult.success(new JsonObject()));
    }

    static <A> Codec<A> unit(A value) { return unit(() -> value); }

    static Codec<Integer> intRange(int min, int max) { return Codecs.range(INT, min, max); }

    static Codec<Float> floatRange(float min, float max) { return Codecs.range(FLOAT, min, max); }

    static Codec<Double> doubleRange(double min, double max) { return Codecs.range(DOUBLE, min, max); }

    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return of(j -> {
            DataResult<F> a = first.parse(j);
            if (a.isSuccess()) return a.map(Either::left);
            DataResult<S> b = second.parse(j);
            if (b.isSuccess()) return b.map(Either::right);
            return DataResult.error("Failed to parse either. First: " + a.error().get() + "; Second: " + b.error().get());
        }, e -> e.map(first::encodeStart, second::encodeStart));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(j -> parse(j).map(to), s -> encodeStart(from.apply(s)));
    }

    @SuppressWarnings("unchecked")
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return of(j -> parse(j).flatMap(a -> (DataResult<S>) to.apply(a)), s -> encodeStart(from.apply(s)));
    }

    @SuppressWarnings("unchecked")
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        return of(j -> parse(j).flatMap(a -> (DataResult<S>) to.apply(a)),
                s -> ((DataResult<A>) from.apply(s)).flatMap(this::encodeStart));
    }

    default Codec<List<A>> listOf() {
        return of(j -> {
            if (!(j instanceof JsonArray arr)) return DataResult.error("Not a json array: " + j);
            List<A> out = new ArrayList<>(arr.size());
            List<String> errors = new ArrayList<>();
            for (JsonElement e : arr) {
                DataResult<A> r = parse(e);
                if (r.isSuccess()) out.add(r.getOrThrow()); else errors.add(r.error().get());
            }
            return errors.isEmpty() ? DataResult.success(List.copyOf(out)) : DataResult.error(String.join("; ", errors));
        }, list -> {
            JsonArray arr = new JsonArray();
            for (A a : list) {
                DataResult<JsonElement> r = encodeStart(a);
                if (r.isError()) return r;
                arr.add(r.getOrThrow());
            }
            return DataResult.success(arr);
        });
    }

    /** Required field of a record. */
    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of(obj -> {
            JsonElement e = obj.get(name);
            if (e == null || e.isJsonNull()) return DataResult.error("No key " + name + " in " + obj);
            return parse(e);
        }, (a, into) -> encodeStart(a).map(j -> { into.add(name, j); return into; }));
    }

    /** Optional field: the default when absent (a present but bad value is an error); the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.of(obj -> {
            JsonElement e = obj.get(name);
            return e == null || e.isJsonNull() ? DataResult.success(defaultValue) : parse(e);
        }, (a, into) -> Objects.equals(a, defaultValue) ? DataResult.success(into)
                : encodeStart(a).map(j -> { into.add(name, j); return into; }));
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.of(obj -> {
            JsonElement e = obj.get(name);
            return e == null || e.isJsonNull() ? DataResult.success(Optional.empty()) : parse(e).map(Optional::of);
        }, (a, into) -> a.isEmpty() ? DataResult.success(into)
                : encodeStart(a.get()).map(j -> { into.add(name, j); return into; }));
    }

    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends Codec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    /** Decodes {typeKey: K, ...rest}: the key picks the codec, which gets the whole object (a codec that is not a record reads the "value" entry when there is one). */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends Codec<? extends E>> codec) {
        return Codecs.dispatch(this, typeKey, type, codec);
    }
}
