/* Stand-in for Minecraft's AbstractSliderButton (host, not rebuilt here): a slider whose value 0..1 follows the mouse x on click and drag (and the arrow keys when focused); each change applies the value and refreshes the label. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    private static final int HANDLE = 8;
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_();

    protected abstract void m_5697_();

    /** Host-internal: sets the value (clamped to 0..1), applies it when it changed, and refreshes the label. */
    public void setValue(double value) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0, Math.min(1.0, value));
        if (old != f_93577_) m_5697_();
        m_5695_();
    }

    private void setValueFromMouse(double mouseX) { setValue((mouseX - (x + HANDLE / 2.0)) / (width - HANDLE)); }

    @Override
    public void onClick(double mouseX, double mouseY) { setValueFromMouse(mouseX); }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) { setValueFromMouse(mouseX); }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible) return false;
        if (keyCode == KEY_LEFT || keyCode == KEY_RIGHT) {
            setValue(f_93577_ + (keyCode == KEY_LEFT ? -1.0 : 1.0) / (width - HANDLE));
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        boolean lit = active && (isHovered || isFocused());
        g.fill(x, y, x + width, y + height, 0xFF1E1E1E);
        g.renderOutline(x, y, width, height, lit ? 0xFFFFFFFF : 0xFF000000);
        int hx = x + (int) (f_93577_ * (width - HANDLE));
        g.fill(hx, y, hx + HANDLE, y + height, lit ? 0xFFC8C8E0 : 0xFF9A9A9A);
        g.renderOutline(hx, y, HANDLE, height, 0xFF000000);
        renderLabel(g);
    }
}
