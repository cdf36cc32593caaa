/* Stand-in for Minecraft's ShortTag (host, not rebuilt here): an NBT short value. */
package net.minecraft.nbt;

import java.io.*;

public final class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) { this.value = value; }

    /**
     * Each call builds a new tag here, while Minecraft hands back cached tags for small values.
     */
    public static ShortTag valueOf(short value) { return new ShortTag(value); }

    public short value() { return value; }

    @Override public Number getAsNumber() { return value; }

    @Override public byte getId() { return TAG_SHORT; }

    @Override public ShortTag m_6426_() { return this; }

    @Override public void write(DataOutput out) throws IOException { out.writeShort(value); }

    @Override public String toString() { return value + "s"; }
}
