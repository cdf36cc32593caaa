/* Stand-in for Minecraft's Screen (host, not rebuilt here): a full-window GUI holding widgets; it builds them in init, draws them in render, and hands mouse and key input to them (Escape closes, Tab moves the focus). */
package net.minecraft.client.gui.screens;

import java.util.*;
import org.jetbrains.annotations.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.*;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component f_96539_;
    @Nullable
    protected Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    @Nullable
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component getTitle() { return f_96539_; }

    /** Host-internal: opens the screen at the given GUI size (widgets are rebuilt). */
    public final void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.font;
        this.f_96543_ = width;
        this.f_96544_ = height;
        renderables.clear();
        children.clear();
        setFocused(null);
        m_7856_();
    }

    protected void m_7856_() { }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    public List<? extends GuiEventListener> children() { return Collections.unmodifiableList(children); }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : renderables) r.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /** Dims the window behind the screen. */
    public void m_280273_(GuiGraphics g) { g.fillGradient(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010); }

    public void m_7379_() {
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }

    /** Host-internal: called when another screen replaces this one. */
    public void removed() { }

    public boolean shouldCloseOnEsc() { return true; }

    public void setFocused(@Nullable GuiEventListener listener) {
        if (focused != null && focused != listener) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener c : List.copyOf(children)) {
            if (c.mouseClicked(mouseX, mouseY, button)) {
                setFocused(c);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) dragging = false;
        return focused != null && focused.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE && shouldCloseOnEsc()) {
            m_7379_();
            return true;
        }
        // Minecraft lets the focused widget handle a key before Tab moves the focus, and the arrow
        // keys move focus too; this stub takes Tab first and never moves focus by arrows.
        if (keyCode == KEY_TAB && !children.isEmpty()) {
            int i = focused == null ? -1 : children.indexOf(focused);
            boolean back = (modifiers & 1) != 0;
            int n = children.size();
            setFocused(children.get(Math.floorMod(i < 0 && back ? 0 : i + (back ? -1 : 1), n)));
            return true;
        }
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) { return true; }
}
