// Plain stand-in for Minecraft 1.20.1: ScoreboardCriterion (class_274), the dummy criterion and the render types.
package net.minecraft;

public class class_274 {
    /** DUMMY */
    public static final class_274 field_1468 = new class_274();

    private class_274() {}

    /** RenderType */
    public enum class_275 {
        /** INTEGER */
        field_1472
    }
}
