/* Stand-in for DataFixerUpper's PrimitiveCodec (host library, not rebuilt here): a codec for one JSON primitive. */
package com.mojang.serialization;

import com.google.gson.JsonElement;
import java.util.function.Function;

public interface PrimitiveCodec<A> extends Codec<A> {
    /** Host-internal: a primitive codec from a JSON reader and writer. */
    static <A> PrimitiveCodec<A> of(String name, Function<JsonElement, DataResult<A>> read, Function<A, JsonElement> write) {
        return new PrimitiveCodec<>() {
            @Override public DataResult<A> parse(JsonElement json) {
                return json == null ? DataResult.error("Missing " + name + " value") : read.apply(json);
            }

            @Override public DataResult<JsonElement> encodeStart(A value) {
                return value == null ? DataResult.error("Null " + name + " value") : DataResult.success(write.apply(value));
            }

            @Override public String toString() { return name; }
        };
    }
}
