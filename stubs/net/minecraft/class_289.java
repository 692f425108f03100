// Plain stand-in for Minecraft 1.20.1: Tessellator (class_289), the one shared BufferBuilder; draw notes what it held.
package net.minecraft;

public class class_289 {
    private static final class_289 INSTANCE = new class_289();
    private final class_287 buffer = new class_287();

    /** getInstance */
    public static class_289 method_1348() { return INSTANCE; }

    /** getBuffer */
    public class_287 method_1349() { return buffer; }

    /** draw */
    public void method_1350() { buffer.end("tessellator"); }
}
