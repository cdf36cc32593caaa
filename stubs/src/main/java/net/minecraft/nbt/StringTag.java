/* Stand-in for Minecraft's StringTag (host, not rebuilt here): an NBT string (modified UTF-8 in the binary format). */
package net.minecraft.nbt;

import java.io.*;
import java.util.Objects;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = Objects.requireNonNull(value, "Null string not allowed"); }

    /** String tag for a value. */
    public static StringTag m_129297_(String value) { return new StringTag(value); }

    @Override public byte getId() { return TAG_STRING; }

    @Override public StringTag m_6426_() { return this; }

    @Override public void write(DataOutput out) throws IOException { out.writeUTF(value); }

    @Override public String getAsString() { return value; }

    @Override public String toString() { return quote(value); }

    /**
     * This stub always uses double quotes and escapes any inner ones. Minecraft switches to single
     * quotes when a double quote comes first.
     */
    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\');
            b.append(c);
        }
        return b.append('"').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof StringTag t && value.equals(t.value); }

    @Override public int hashCode() { return value.hashCode(); }
}
