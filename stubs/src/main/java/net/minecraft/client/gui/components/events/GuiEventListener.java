/* Stand-in for Minecraft's GuiEventListener (host, not rebuilt here): receives mouse and key input; GUI coordinates, GLFW key codes. */
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    int KEY_ESCAPE = 256, KEY_ENTER = 257, KEY_TAB = 258, KEY_RIGHT = 262, KEY_LEFT = 263, KEY_DOWN = 264, KEY_UP = 265,
            KEY_SPACE = 32, KEY_KP_ENTER = 335;

    default boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }

    default boolean mouseReleased(double mouseX, double mouseY, int button) { return false; }

    default boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }

    default boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }

    default boolean isMouseOver(double mouseX, double mouseY) { return false; }

    default void setFocused(boolean focused) { }

    default boolean isFocused() { return false; }
}
