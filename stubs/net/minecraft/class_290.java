// Plain stand-in for Minecraft 1.20.1: VertexFormats (class_290).
package net.minecraft;

public final class class_290 {
    /** POSITION_COLOR */
    public static final class_293 field_1576 = new class_293("position_color");

    private class_290() {}
}
