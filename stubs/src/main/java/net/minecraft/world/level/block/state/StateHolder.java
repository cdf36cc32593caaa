/* Stand-in for Minecraft's StateHolder (host, not rebuilt here): an immutable, interned set of property values of an owner (a block). */
package net.minecraft.world.level.block.state;

import java.util.*;
import java.util.stream.Collectors;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Unlike Minecraft's class it has no cycle, trySetValue or codec, and setValueUnchecked is extra:
 * it sets a value of unchecked type through the same neighbour lookup and errors.
 */
public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private Map<Property<?>, Map<Comparable<?>, S>> neighbours = Map.of();

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(values);
    }

    /** Copy of state with property set (S = BlockState). */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> prop, V value) {
        Comparable<?> cur = values.get(prop);
        if (cur == null)
            throw new IllegalArgumentException("Cannot set property " + prop + " as it does not exist in " + owner);
        if (cur.equals(value)) return (S) this;
        S s = neighbours.get(prop).get(value);
        if (s == null)
            throw new IllegalArgumentException("Cannot set property " + prop + " to " + value + " on " + owner
                    + ", it is not an allowed value");
        return s;
    }

    /** True if state has property. */
    public <T extends Comparable<T>> boolean m_61138_(Property<T> prop) { return values.containsKey(prop); }

    /** Value of a property; IllegalArgumentException when the state has no such property. */
    public <T extends Comparable<T>> T m_61143_(Property<T> prop) {
        Comparable<?> v = values.get(prop);
        if (v == null)
            throw new IllegalArgumentException("Cannot get property " + prop + " as it does not exist in " + owner);
        return prop.getValueClass().cast(v);
    }

    /** Sets a property of unknown value type (value must be allowed), e.g. when reading saved states. */
    @SuppressWarnings("unchecked")
    public S setValueUnchecked(Property<?> prop, Comparable<?> value) {
        Comparable<?> cur = values.get(prop);
        if (cur == null)
            throw new IllegalArgumentException("Cannot set property " + prop + " as it does not exist in " + owner);
        if (cur.equals(value)) return (S) this;
        S s = neighbours.get(prop).get(value);
        if (s == null) throw new IllegalArgumentException("Cannot set property " + prop + " to " + value + " on " + owner);
        return s;
    }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    /**
     * Also maps each property's current value to this state, which Minecraft's neighbour table
     * leaves out; setting the current value returns early first, so lookups still match.
     */
    void setNeighbours(Map<Map<Property<?>, Comparable<?>>, S> all) {
        Map<Property<?>, Map<Comparable<?>, S>> n = new HashMap<>();
        for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
            Map<Comparable<?>, S> byValue = new HashMap<>();
            for (Comparable<?> v : e.getKey().getPossibleValues()) {
                Map<Property<?>, Comparable<?>> key = new HashMap<>(values);
                key.put(e.getKey(), v);
                byValue.put(v, all.get(key));
            }
            n.put(e.getKey(), byValue);
        }
        this.neighbours = n;
    }

    @Override
    public String toString() {
        if (values.isEmpty()) return String.valueOf(owner);
        return owner + values.entrySet().stream().map(e -> e.getKey().getName() + "=" + e.getKey().nameOf(e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
