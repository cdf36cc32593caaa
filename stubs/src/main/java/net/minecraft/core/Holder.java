/* Stand-in for Minecraft's Holder (host, not rebuilt here): a value, either direct or a registry reference with its key. */
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.*;

public interface Holder<T> {
    T m_203334_();

    boolean m_203565_(ResourceKey<T> key);

    Optional<ResourceKey<T>> m_203543_();

    default boolean isBound() { return true; }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    /** A holder of a value that belongs to no registry. */
    record Direct<T>(T value) implements Holder<T> {
        @Override public T m_203334_() { return value; }

        @Override public boolean m_203565_(ResourceKey<T> key) { return false; }

        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.empty(); }
    }

    /** A registry entry: its key, and its value once registered (one object per key and registry). */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private volatile T value;

        public Reference(ResourceKey<T> key, T value) { this.key = Objects.requireNonNull(key); this.value = value; }

        public ResourceKey<T> key() { return key; }

        /** Host-internal: sets the value (registration). */
        public void bindValue(T value) { this.value = value; }

        @Override public boolean isBound() { return value != null; }

        @Override public T m_203334_() {
            T v = value;
            if (v == null) throw new IllegalStateException("Trying to access unbound value '" + key + "'");
            return v;
        }

        @Override public boolean m_203565_(ResourceKey<T> key) { return this.key == key; }

        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }

        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
