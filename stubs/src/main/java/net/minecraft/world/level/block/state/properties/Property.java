/* Stand-in for Minecraft's Property (host, not rebuilt here): a named block-state property with a fixed, ordered set of values. */
package net.minecraft.world.level.block.state.properties;

import java.util.*;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() { return name; }

    public Class<T> getValueClass() { return clazz; }

    /** All values in their fixed order; the first one is the property's default. */
    public abstract List<T> getPossibleValues();

    /** Serialized name of a value, e.g. "true", "7", "north". */
    public abstract String getName(T value);

    /** The value with this serialized name, if any. */
    public Optional<T> getValue(String valueName) {
        for (T v : getPossibleValues()) if (getName(v).equals(valueName)) return Optional.of(v);
        return Optional.empty();
    }

    /** Serialized name of a value of unknown type (must belong to this property). */
    @SuppressWarnings("unchecked")
    public String nameOf(Comparable<?> value) { return getName((T) value); }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof Property<?> p && p.getClass() == getClass() && p.clazz == clazz && p.name.equals(name)
                && p.getPossibleValues().equals(getPossibleValues());
    }

    @Override
    public int hashCode() { return 31 * name.hashCode() + getPossibleValues().hashCode(); }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + getPossibleValues() + "}";
    }
}
