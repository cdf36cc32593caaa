/* Stand-in for Minecraft's IntTag (host, not rebuilt here): an NBT int value. */
package net.minecraft.nbt;

import java.io.*;

public final class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) { this.value = value; }

    /**
     * New tag per call; Minecraft caches values from -128 to 1024.
     */
    public static IntTag m_128679_(int value) { return new IntTag(value); }

    public int value() { return value; }

    @Override public Number getAsNumber() { return value; }

    @Override public byte getId() { return TAG_INT; }

    @Override public IntTag m_6426_() { return this; }

    @Override public void write(DataOutput out) throws IOException { out.writeInt(value); }

    @Override public String toString() { return String.valueOf(value); }
}
