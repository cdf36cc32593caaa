/* Stand-in for Minecraft's ByteTag (host, not rebuilt here): an NBT byte value. */
package net.minecraft.nbt;

import java.io.*;

public final class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) { this.value = value; }

    public static final ByteTag ZERO = new ByteTag((byte) 0), ONE = new ByteTag((byte) 1);

    /**
     * New tag per call; Minecraft returns one cached tag per byte value.
     */
    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    public static ByteTag valueOf(boolean value) { return value ? ONE : ZERO; }

    public byte value() { return value; }

    @Override public Number getAsNumber() { return value; }

    @Override public byte getId() { return TAG_BYTE; }

    @Override public ByteTag m_6426_() { return this; }

    @Override public void write(DataOutput out) throws IOException { out.writeByte(value); }

    @Override public String toString() { return value + "b"; }
}
