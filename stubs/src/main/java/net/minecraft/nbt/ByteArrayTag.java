/* Stand-in for Minecraft's ByteArrayTag (host, not rebuilt here): an NBT byte array. */
package net.minecraft.nbt;

import java.io.*;
import java.util.Arrays;

/**
 * A plain Tag here; Minecraft's ByteArrayTag is a CollectionTag of ByteTag elements.
 */
public final class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }

    @Override public byte getId() { return TAG_BYTE_ARRAY; }

    @Override public ByteArrayTag m_6426_() { return new ByteArrayTag(data.clone()); }

    @Override public void write(DataOutput out) throws IOException { out.writeInt(data.length); out.write(data); }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) b.append(i > 0 ? "," : "").append(data[i]).append('B');
        return b.append(']').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(data, t.data); }

    @Override public int hashCode() { return Arrays.hashCode(data); }
}
