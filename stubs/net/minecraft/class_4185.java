// Plain stand-in for Minecraft 1.20.1: ButtonWidget (class_4185), built with its Builder (class_7840); a click, or Enter
// or Space while focused, runs its PressAction (class_4241).
package net.minecraft;

public class class_4185 extends class_339 {
    /** onPress */
    protected final class_4241 field_22767;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.field_22767 = onPress;
    }

    /** builder */
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) { return new class_7840(message, onPress); }

    /** onPress */
    public void method_25306() { field_22767.onPress(this); }

    @Override public void method_25348(double mouseX, double mouseY) { method_25306(); }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !field_22764 || (keyCode != 257 && keyCode != 32 && keyCode != 335)) return false;
        // No click sound is played here, unlike the game, which plays one before pressing.
        method_25306();
        return true;
    }

    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;

        /**
         * Only message, action, position and size are kept here; the game's builder also takes a
         * tooltip and a narration.
         */
        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** dimensions */
        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** build */
        public class_4185 method_46431() { return new class_4185(x, y, width, height, message, onPress); }
    }
}
