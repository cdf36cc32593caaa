/* Stand-in for DataFixerUpper's DataResult (host library, not rebuilt here): either a value or an error message. */
package com.mojang.serialization;

import java.util.*;
import java.util.function.*;

/**
 * Holds a value or an error, with no partial result or lifecycle as in DataFixerUpper's
 * DataResult; error(Supplier) reads its message at once, where the library defers it.
 */
public final class DataResult<R> {
    private final R value;
    private final String message; // null on success

    private DataResult(R value, String message) { this.value = value; this.message = message; }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }

    public static <R> DataResult<R> error(String message) { return new DataResult<>(null, Objects.requireNonNull(message)); }

    public static <R> DataResult<R> error(Supplier<String> message) { return error(message.get()); }

    public boolean isSuccess() { return message == null; }

    public boolean isError() { return message != null; }

    public Optional<R> result() { return message == null ? Optional.ofNullable(value) : Optional.empty(); }

    public Optional<String> error() { return Optional.ofNullable(message); }

    /** The value, or an IllegalStateException carrying the error. */
    public R getOrThrow() {
        if (message != null) throw new IllegalStateException(message);
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return message == null ? success(f.apply(value)) : error(message);
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        return message == null ? f.apply(value) : error(message);
    }

    @Override public String toString() { return message == null ? "DataResult.success[" + value + "]" : "DataResult.error[" + message + "]"; }
}
