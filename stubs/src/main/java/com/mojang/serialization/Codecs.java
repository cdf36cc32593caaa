/* Stand-in helper for the DataFixerUpper stand-in (host library, not rebuilt here): number reading, range checks and key dispatch shared by Codec's members. */
package com.mojang.serialization;

import com.google.gson.*;
import java.util.Map;
import java.util.function.Function;

/**
 * Key dispatch here is looser than DataFixerUpper's: a non-record codec reads the whole object
 * when no value entry exists, where the library fails, and any object it encodes is merged flat
 * instead of nested under value.
 */
final class Codecs {
    private Codecs() {}

    static DataResult<Number> number(JsonElement j) {
        if (j instanceof JsonPrimitive p && p.isNumber()) return DataResult.success(p.getAsNumber());
        return DataResult.error("Not a number: " + j);
    }

    static <N extends Number & Comparable<N>> Codec<N> range(Codec<N> base, N min, N max) {
        Function<N, DataResult<N>> check = v -> v.compareTo(min) >= 0 && v.compareTo(max) <= 0 ? DataResult.success(v)
                : DataResult.error("Value " + v + " outside of range [" + min + ":" + max + "]");
        return base.flatXmap(check, check);
    }

    @SuppressWarnings("unchecked")
    static <K, E> Codec<E> dispatch(Codec<K> keyCodec, String typeKey, Function<? super E, ? extends K> type,
                                    Function<? super K, ? extends Codec<? extends E>> codecOf) {
        return Codec.of(json -> {
            if (!(json instanceof JsonObject obj)) return DataResult.error("Not a JSON object: " + json);
            JsonElement t = obj.get(typeKey);
            if (t == null) return DataResult.error("No key " + typeKey + " in " + obj);
            return keyCodec.parse(t).flatMap(k -> {
                Codec<E> c = (Codec<E>) codecOf.apply(k);
                if (c == null) return DataResult.error("No codec for " + typeKey + " " + t);
                if (!(c instanceof MapCodec.MapCodecCodec<?>) && obj.has("value")) return c.parse(obj.get("value"));
                return c.parse(obj);
            });
        }, value -> {
            K k = type.apply(value);
            Codec<E> c = (Codec<E>) codecOf.apply(k);
            if (c == null) return DataResult.error("No codec for " + typeKey + " " + k);
            return keyCodec.encodeStart(k).flatMap(kj -> c.encodeStart(value).map(vj -> {
                JsonObject out = new JsonObject();
                out.add(typeKey, kj);
                if (vj instanceof JsonObject o) {
                    for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!e.getKey().equals(typeKey)) out.add(e.getKey(), e.getValue());
                } else out.add("value", vj);
                return out;
            }));
        });
    }
}
