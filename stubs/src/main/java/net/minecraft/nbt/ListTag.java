/* Stand-in for Minecraft's ListTag (host, not rebuilt here): an NBT list whose elements all have one type. */
package net.minecraft.nbt;

import java.io.*;
import java.util.*;

public class ListTag extends CollectionTag<Tag> {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public ListTag() {}

    @Override public byte getId() { return TAG_LIST; }

    @Override public byte getElementType() { return type; }

    @Override public int size() { return list.size(); }

    @Override public Tag get(int index) { return list.get(index); }

    private boolean accepts(Tag tag) {
        if (tag.getId() == TAG_END) return false;
        if (type == TAG_END) { type = tag.getId(); return true; }
        return type == tag.getId();
    }

    @Override public void add(int index, Tag tag) {
        if (!accepts(tag)) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        list.add(index, tag);
    }

    @Override public Tag set(int index, Tag tag) {
        // Replacing the sole element with another type retypes the list here; Minecraft's
        // ListTag.set throws UnsupportedOperationException on any type mismatch, whatever the
        // size.
        if (list.size() == 1 && index == 0 && tag.getId() != TAG_END) type = tag.getId();
        else if (!accepts(tag)) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        return list.set(index, tag);
    }

    @Override public Tag remove(int index) {
        Tag t = list.remove(index);
        if (list.isEmpty()) type = TAG_END;
        return t;
    }

    @Override public void clear() { list.clear(); type = TAG_END; }

    /** Compound at index (empty if wrong type). */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** List at index (empty if wrong type). */
    public ListTag m_128744_(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof ListTag l ? l : new ListTag();
    }

    /** Int at index (0 if wrong type). */
    public int m_128763_(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof IntTag t ? t.value() : 0;
    }

    /** Double at index (0 if wrong type). */
    public double m_128772_(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof DoubleTag t ? t.value() : 0;
    }

    public String getString(int index) {
        return index >= 0 && index < list.size() ? list.get(index).getAsString() : "";
    }

    @Override public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.list.add(t.m_6426_());
        copy.type = type;
        return copy;
    }

    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) b.append(i > 0 ? "," : "").append(list.get(i));
        return b.append(']').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof ListTag l && list.equals(l.list); }

    @Override public int hashCode() { return list.hashCode(); }
}
