/* Stand-in for Minecraft's TextColor (host, not rebuilt here): an RGB text colour, named when it is a chat colour. */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class TextColor {
    private final int value;
    @Nullable private final String name;

    private TextColor(int value, @Nullable String name) { this.value = value & 0xFFFFFF; this.name = name; }

    @Nullable public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null;
    }

    /** The JSON form: the colour name, else "#RRGGBB". */
    public String serialize() { return name != null ? name : String.format("#%06X", value); }

    @Override public boolean equals(Object o) { return o instanceof TextColor c && c.value == value && Objects.equals(c.name, name); }

    @Override public int hashCode() { return Objects.hash(value, name); }

    @Override public String toString() { return serialize(); }
}
