// Plain stand-in for Minecraft 1.20.1: EntityDimensions (class_4048).
package net.minecraft;

public class class_4048 {
    public final float field_18067, field_18068;

    /**
     * Both factories give the same object here: the game's fixed flag is not kept.
     */
    private class_4048(float width, float height) { field_18067 = width; field_18068 = height; }

    /** changing */
    public static class_4048 method_18384(float w, float h) { return new class_4048(w, h); }
    /** fixed */
    public static class_4048 method_18385(float w, float h) { return new class_4048(w, h); }

    /** getBoxAt */
    public class_238 method_30231(double x, double y, double z) {
        return new class_238(x - field_18067 / 2, y, z - field_18067 / 2, x + field_18067 / 2, y + field_18068, z + field_18067 / 2);
    }
}
