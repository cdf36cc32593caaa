/* Stand-in for Minecraft's HolderSet (host, not rebuilt here): a fixed list of holders (biomes a structure allows...). */
package net.minecraft.core;

import java.util.*;
import java.util.stream.Stream;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    /** True when the set holds this holder: the same object, the same registry key, or an equal direct value. */
    boolean m_203333_(Holder<T> holder);

    int size();

    Holder<T> get(int index);

    default Stream<Holder<T>> stream() { return Stream.iterate(0, i -> i < size(), i -> i + 1).map(this::get); }

    static <T> HolderSet<T> empty() { return new Direct<>(List.of()); }

    record Direct<T>(List<Holder<T>> holders) implements HolderSet<T> {
        @Override public boolean m_203333_(Holder<T> holder) {
            if (holder == null) return false;
            for (Holder<T> h : holders) {
                if (h == holder || h.equals(holder)) return true;
                if (h.m_203543_().isPresent() ? h.m_203543_().equals(holder.m_203543_())
                        : holder.m_203543_().isEmpty() && Objects.equals(h.m_203334_(), holder.m_203334_())) return true;
            }
            return false;
        }

        @Override public int size() { return holders.size(); }

        @Override public Holder<T> get(int index) { return holders.get(index); }

        @Override public Iterator<Holder<T>> iterator() { return holders.iterator(); }
    }
}
