/* Stand-in for Minecraft's FloatTag (host, not rebuilt here): an NBT float value. */
package net.minecraft.nbt;

import java.io.*;

public final class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) { this.value = value; }

    /**
     * New tag per call; Minecraft returns its shared ZERO for 0.
     */
    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    public float value() { return value; }

    @Override public Number getAsNumber() { return value; }

    @Override public byte getId() { return TAG_FLOAT; }

    @Override public FloatTag m_6426_() { return this; }

    @Override public void write(DataOutput out) throws IOException { out.writeFloat(value); }

    @Override public String toString() { return value + "f"; }
}
