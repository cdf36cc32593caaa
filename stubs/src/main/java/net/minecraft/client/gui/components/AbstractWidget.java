/* Stand-in for Minecraft's AbstractWidget (host, not rebuilt here): a box on a screen with a label that takes clicks, drags and keys. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.*;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    private static Font labelFont;
    protected int x, y, width, height;
    private Component message;
    public boolean active = true;
    public boolean visible = true;
    private boolean focused;
    protected boolean isHovered;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void m_93666_(Component message) { this.message = message; }

    public Component getMessage() { return message; }

    /**
     * Minecraft draws widget labels with the client's font; this stub makes its own default Font
     * once and shares it across all widgets.
     */
    protected static Font labelFont() {
        if (labelFont == null) labelFont = new Font();
        return labelFont;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = isMouseOver(mouseX, mouseY);
        renderWidget(g, mouseX, mouseY, partialTick);
    }

    /** Draws the frame and the centred label; subclasses add their own parts. */
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        boolean lit = active && (isHovered || focused);
        g.fill(x, y, x + width, y + height, !active ? 0xFF2C2C2C : lit ? 0xFF7A7AA8 : 0xFF6E6E6E);
        g.renderOutline(x, y, width, height, lit ? 0xFFFFFFFF : 0xFF000000);
        renderLabel(g);
    }

    protected void renderLabel(GuiGraphics g) {
        Font f = labelFont();
        g.drawCenteredString(f, message == null ? "" : message.getString(), x + width / 2, y + (height - 8) / 2,
                active ? 0xFFFFFF : 0xA0A0A0);
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        // Minecraft's check also requires active, so an inactive widget is never under the mouse
        // there; here it still is.
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!active || !visible || button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        // Minecraft plays the button click sound before onClick; this stub plays no sound.
        onClick(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        onRelease(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button != 0 || !active || !visible) return false;
        onDrag(mouseX, mouseY, dragX, dragY);
        return true;
    }

    public void onClick(double mouseX, double mouseY) { }

    public void onRelease(double mouseX, double mouseY) { }

    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) { }

    @Override
    public void setFocused(boolean focused) { this.focused = focused; }

    @Override
    public boolean isFocused() { return focused; }
}
