// Plain stand-in for Minecraft 1.20.1: ClickableWidget (class_339): position, size, message, visibility, alpha, focus;
// a left click inside it while it is active and visible is its onClick. It draws nothing.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364 {
    private int x, y;
    /** width */
    protected int field_22758;
    /** height */
    protected int field_22759;
    private class_2561 message;
    /** visible */
    public boolean field_22764 = true;
    /** active */
    public boolean field_22763 = true;
    /** alpha */
    protected float field_22765 = 1.0f;
    private boolean focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    /** getX */
    public int method_46426() { return x; }

    /** getY */
    public int method_46427() { return y; }

    /** getWidth */
    public int method_25368() { return field_22758; }

    /** getHeight */
    public int method_25364() { return field_22759; }

    /** getMessage */
    public class_2561 method_25369() { return message; }

    /** setMessage */
    public void method_25355(class_2561 message) { this.message = message; }

    /** setAlpha */
    public void method_25350(float alpha) { this.field_22765 = alpha; }

    public float alpha() { return field_22765; }

    /**
     * Draws nothing; the game draws the widget here and updates its hover state.
     */
    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {}

    /** onClick */
    public void method_25348(double mouseX, double mouseY) {}

    /** clicked: inside it while active and visible */
    protected boolean method_25361(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // No click sound is played, unlike the game.
        if (button != 0 || !method_25361(mouseX, mouseY)) return false;
        method_25348(mouseX, mouseY);
        return true;
    }

    @Override public boolean method_25406(double mouseX, double mouseY, int button) { return button == 0; }
    @Override public boolean method_25405(double mouseX, double mouseY) { return method_25361(mouseX, mouseY); }
    @Override public void method_25365(boolean focused) { this.focused = focused; }
    @Override public boolean method_25370() { return focused; }
}
