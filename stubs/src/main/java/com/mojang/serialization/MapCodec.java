/* Stand-in for DataFixerUpper's MapCodec (host library, not rebuilt here): decodes a value from the entries of a JSON object and writes it back into one; record fields and whole records are MapCodecs. */
package com.mojang.serialization;

import com.google.gson.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.*;

public abstract class MapCodec<A> {
    public abstract DataResult<A> decode(JsonObject obj);

    /** Host-internal: writes the value's entries into {@code into}; returns it, or the error. */
    public abstract DataResult<JsonObject> encodeInto(A value, JsonObject into);

    public Codec<A> codec() { return new MapCodecCodec<>(this); }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }

    public <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(obj -> decode(obj).map(to), (b, into) -> encodeInto(from.apply(b), into));
    }

    /** Host-internal: a map codec from a decoding and an encoding function. */
    public static <A> MapCodec<A> of(Function<JsonObject, DataResult<A>> decoder,
                                     BiFunction<A, JsonObject, DataResult<JsonObject>> encoder) {
        return new MapCodec<>() {
            @Override public DataResult<A> decode(JsonObject obj) { return decoder.apply(obj); }

            @Override public DataResult<JsonObject> encodeInto(A value, JsonObject into) { return encoder.apply(value, into); }
        };
    }

    public static <A> MapCodec<A> unit(A value) {
        return of(obj -> DataResult.success(value), (a, into) -> DataResult.success(into));
    }

    /** The Codec view of a MapCodec: a JSON object in, a JSON object out. */
    public static final class MapCodecCodec<A> implements Codec<A> {
        private final MapCodec<A> codec;

        MapCodecCodec(MapCodec<A> codec) { this.codec = codec; }

        @Override public DataResult<A> parse(JsonElement json) {
            return json instanceof JsonObject obj ? codec.decode(obj) : DataResult.error("Not a JSON object: " + json);
        }

        @Override public DataResult<JsonElement> encodeStart(A value) { return codec.encodeInto(value, new JsonObject()).map(o -> o); }
    }
}
