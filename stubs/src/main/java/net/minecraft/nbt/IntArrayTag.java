/* Stand-in for Minecraft's IntArrayTag (host, not rebuilt here): an NBT int array. */
package net.minecraft.nbt;

import java.io.*;
import java.util.Arrays;

/**
 * A plain Tag here; Minecraft's IntArrayTag is a CollectionTag of IntTag elements.
 */
public final class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    @Override public byte getId() { return TAG_INT_ARRAY; }

    @Override public IntArrayTag m_6426_() { return new IntArrayTag(data.clone()); }

    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) b.append(i > 0 ? "," : "").append(data[i]);
        return b.append(']').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(data, t.data); }

    @Override public int hashCode() { return Arrays.hashCode(data); }
}
