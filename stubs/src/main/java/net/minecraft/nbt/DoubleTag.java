/* Stand-in for Minecraft's DoubleTag (host, not rebuilt here): an NBT double value. */
package net.minecraft.nbt;

import java.io.*;

public final class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) { this.value = value; }

    /**
     * New tag per call; Minecraft returns its shared ZERO for 0.
     */
    public static DoubleTag m_128500_(double value) { return new DoubleTag(value); }

    public double value() { return value; }

    @Override public Number getAsNumber() { return value; }

    @Override public byte getId() { return TAG_DOUBLE; }

    @Override public DoubleTag m_6426_() { return this; }

    @Override public void write(DataOutput out) throws IOException { out.writeDouble(value); }

    @Override public String toString() { return value + "d"; }
}
