/* Stand-in for Minecraft's Font (host, not rebuilt here): text metrics in GUI units, backed by a Java2D font. */
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;
import net.minecraft.network.chat.Component;

public class Font {
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
    private final java.awt.Font awt;

    public Font() { this(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8)); }

    public Font(java.awt.Font awt) { this.awt = awt; }

    public java.awt.Font awt() { return awt; }

    /** Advance width of the text in GUI units (rounded up). */
    public int width(String text) {
        if (text == null || text.isEmpty()) return 0;
        return (int) Math.ceil(awt.getStringBounds(text, FRC).getWidth());
    }

    /** Baseline offset from the top of a text line. */
    public int baseline() { return 7; }
}
