// Plain stand-in for Minecraft 1.20.1: Element (class_364), what takes mouse and key input on a screen.
package net.minecraft;

/**
 * Focus gets no-op defaults here; the game's Element declares setFocused and isFocused abstract.
 */
public interface class_364 {
    /** mouseClicked */
    default boolean method_25402(double mouseX, double mouseY, int button) { return false; }

    /** mouseReleased */
    default boolean method_25406(double mouseX, double mouseY, int button) { return false; }

    /** mouseDragged */
    default boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return false; }

    /** mouseScrolled */
    default boolean method_25401(double mouseX, double mouseY, double amount) { return false; }

    /** keyPressed */
    default boolean method_25404(int keyCode, int scanCode, int modifiers) { return false; }

    /** charTyped */
    default boolean method_25400(char chr, int modifiers) { return false; }

    /** isMouseOver */
    default boolean method_25405(double mouseX, double mouseY) { return false; }

    /** setFocused */
    default void method_25365(boolean focused) {}

    /** isFocused */
    default boolean method_25370() { return false; }
}
