// Plain stand-in for Minecraft 1.20.1: NbtString (class_2519).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2519 implements class_2520 {
    private final String value;

    private class_2519(String value) { this.value = value; }

    /** of */
    public static class_2519 method_23256(String value) { return new class_2519(value); }

    /**
     * Gives the raw text; the game's toString quotes and escapes it.
     */
    @Override public String toString() { return value; }
    @Override public byte method_10711() { return 8; }
    @Override public class_2520 method_10707() { return this; }
    @Override public void method_10713(DataOutput out) throws IOException { out.writeUTF(value); }
}
