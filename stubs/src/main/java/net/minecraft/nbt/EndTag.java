/* Stand-in for Minecraft's EndTag (host, not rebuilt here): the end marker / element type of an empty list. */
package net.minecraft.nbt;

import java.io.DataOutput;

public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {}

    @Override public byte getId() { return TAG_END; }

    @Override public EndTag m_6426_() { return this; }

    @Override public void write(DataOutput out) {}

    @Override public String toString() { return "END"; }
}
