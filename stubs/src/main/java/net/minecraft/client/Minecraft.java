/* Stand-in for Minecraft's client (host, not rebuilt here): holds the open screen and the font, draws the screen into an image with Java2D (one GUI pixel = guiScale image pixels) and passes mouse and key input to it. */
package net.minecraft.client;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.Locale;
import javax.imageio.ImageIO;
import net.minecraft.client.gui.*;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;
    public final Font font = new Font();
    private final int guiWidth, guiHeight, guiScale;
    @Nullable
    private Screen screen;
    private double mouseX, mouseY;

    public Minecraft(int guiWidth, int guiHeight, int guiScale) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.guiScale = guiScale;
    }

    /** The client; made on first use with a 480 x 270 GUI at scale 2 (a 960 x 540 window). */
    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft(480, 270, 2);
        return instance;
    }

    /**
     * Setting null only leaves no screen open in this stub, while the real client opens the title
     * screen instead when no world is loaded.
     */
    public void m_91152_(@Nullable Screen next) {
        Screen old = screen;
        screen = next;
        if (old != null && old != next) old.removed();
        if (next != null) next.init(this, guiWidth, guiHeight);
    }

    @Nullable
    public Screen getScreen() { return screen; }

    /** Draws the open screen (black when none) with the mouse at the last input position. */
    public BufferedImage render() {
        BufferedImage img = new BufferedImage(guiWidth * guiScale, guiHeight * guiScale, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = img.createGraphics();
        try {
            g2.scale(guiScale, guiScale);
            GuiGraphics g = new GuiGraphics(g2);
            g.fill(0, 0, guiWidth, guiHeight, 0xFF000000);
            if (screen != null) screen.m_88315_(g, (int) mouseX, (int) mouseY, 0f);
        } finally {
            g2.dispose();
        }
        return img;
    }

    public void screenshot(Path png) {
        try {
            if (png.getParent() != null) Files.createDirectories(png.getParent());
            ImageIO.write(render(), "png", png.toFile());
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public boolean mouseClicked(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        return screen != null && screen.mouseClicked(x, y, button);
    }

    public boolean mouseReleased(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        return screen != null && screen.mouseReleased(x, y, button);
    }

    public boolean mouseDragged(double x, double y, int button) {
        double dx = x - mouseX, dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        return screen != null && screen.mouseDragged(x, y, button, dx, dy);
    }

    /**
     * The scan code passed on is always 0 in this stub, while the game's keyboard handler forwards
     * the key's actual GLFW scan code.
     */
    public boolean keyPressed(int keyCode, int modifiers) { return screen != null && screen.keyPressed(keyCode, 0, modifiers); }

    /** Runs one input line (see the file comment); returns what happened, for the log. */
    public String input(String line) {
        String[] w = line.trim().split("\\s+");
        if (w.length == 0 || w[0].isEmpty() || w[0].startsWith("#")) return "";
        try {
            switch (w[0].toLowerCase(Locale.ROOT)) {
                case "click" -> {
                    double x = Double.parseDouble(w[1]), y = Double.parseDouble(w[2]);
                    boolean hit = mouseClicked(x, y, 0);
                    mouseReleased(x, y, 0);
                    return "click " + x + "," + y + (hit ? " hit" : " missed");
                }
                case "drag" -> {
                    double x1 = Double.parseDouble(w[1]), y1 = Double.parseDouble(w[2]);
                    double x2 = Double.parseDouble(w[3]), y2 = Double.parseDouble(w[4]);
                    boolean hit = mouseClicked(x1, y1, 0);
                    int steps = 8;
                    for (int i = 1; i <= steps; i++) mouseDragged(x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps, 0);
                    mouseReleased(x2, y2, 0);
                    return "drag " + x1 + "," + y1 + " -> " + x2 + "," + y2 + (hit ? "" : " (missed)");
                }
                case "move" -> {
                    mouseX = Double.parseDouble(w[1]);
                    mouseY = Double.parseDouble(w[2]);
                    return "move " + mouseX + "," + mouseY;
                }
                case "key" -> {
                    int code = keyCode(w[1]);
                    boolean used = keyPressed(code, w.length > 2 && w[2].equalsIgnoreCase("shift") ? 1 : 0);
                    return "key " + w[1] + (used ? "" : " (unused)");
                }
                case "screenshot" -> {
                    Path p = Path.of(w[1]);
                    screenshot(p);
                    return "screenshot " + p;
                }
                default -> {
                    return "unknown input: " + line;
                }
            }
        } catch (RuntimeException e) { return "bad input '" + line + "': " + e; }
    }

    private static int keyCode(String name) {
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "escape", "esc" -> GuiEventListener.KEY_ESCAPE;
            case "enter", "return" -> GuiEventListener.KEY_ENTER;
            case "tab" -> GuiEventListener.KEY_TAB;
            case "left" -> GuiEventListener.KEY_LEFT;
            case "right" -> GuiEventListener.KEY_RIGHT;
            case "up" -> GuiEventListener.KEY_UP;
            case "down" -> GuiEventListener.KEY_DOWN;
            case "space" -> GuiEventListener.KEY_SPACE;
            default -> Integer.parseInt(name);
        };
    }
}
