/* Stand-in for Minecraft's GuiGraphics (host, not rebuilt here): draws GUI text and boxes; the stand-in renders with Java2D onto an image, GUI coordinates scaled by the GUI scale. */
package net.minecraft.client.gui;

import java.awt.*;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final Graphics2D g;

    /** g is already scaled so that one unit is one GUI pixel. */
    public GuiGraphics(Graphics2D g) {
        this.g = g;
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    private static Color argb(int c) { return new Color((c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF, (c >>> 24) & 0xFF); }

    private static int textColor(int c) { return (c & 0xFC000000) == 0 ? c | 0xFF000000 : c; }

    /** Fills the box from (x1, y1) to (x2, y2), exclusive. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        g.setPaint(argb(color));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Fills the box with a vertical gradient from top to bottom colour. */
    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        g.setPaint(new GradientPaint(0, y1, argb(top), 0, y2, argb(bottom)));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** A one-pixel frame around the box. */
    public void renderOutline(int x, int y, int w, int h, int color) {
        fill(x, y, x + w, y + 1, color);
        fill(x, y + h - 1, x + w, y + h, color);
        fill(x, y + 1, x + 1, y + h - 1, color);
        fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /** Draws left-aligned text with a shadow; returns the x after the text. */
    public int m_280488_(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null || text.isEmpty()) return x;
        int c = textColor(color);
        g.setFont(font.awt());
        if (shadow) {
            int s = (c & 0xFF000000) | ((c & 0xFCFCFC) >> 2);
            g.setPaint(argb(s));
            g.drawString(text, x + 1f, y + font.baseline() + 1f);
        }
        g.setPaint(argb(c));
        g.drawString(text, (float) x, (float) (y + font.baseline()));
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    /** Draws text centred on x, with a shadow. */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text == null ? "" : text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }
}
