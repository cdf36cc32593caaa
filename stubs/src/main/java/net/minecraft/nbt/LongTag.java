/* Stand-in for Minecraft's LongTag (host, not rebuilt here): an NBT long value. */
package net.minecraft.nbt;

import java.io.*;

public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    /**
     * Each call builds a new tag here, while Minecraft hands back cached tags for small values, so
     * identity checks can differ.
     */
    public static LongTag valueOf(long value) { return new LongTag(value); }

    public long value() { return value; }

    @Override public Number getAsNumber() { return value; }

    @Override public byte getId() { return TAG_LONG; }

    @Override public LongTag m_6426_() { return this; }

    @Override public void write(DataOutput out) throws IOException { out.writeLong(value); }

    @Override public String toString() { return value + "L"; }
}
