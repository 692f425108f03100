// Plain stand-in for Minecraft 1.20.1: AbstractNbtNumber (class_2514): byte, int, long, float and double tags.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class class_2514 implements class_2520 {
    private final byte type;
    private final Number value;

    public class_2514(byte type, Number value) { this.type = type; this.value = value; }

    public Number number() { return value; }

    @Override public byte method_10711() { return type; }
    @Override public class_2520 method_10707() { return this; }

    @Override
    public void method_10713(DataOutput out) throws IOException {
        switch (type) {
            case 1 -> out.writeByte(value.byteValue());
            case 3 -> out.writeInt(value.intValue());
            case 4 -> out.writeLong(value.longValue());
            case 5 -> out.writeFloat(value.floatValue());
            case 6 -> out.writeDouble(value.doubleValue());
            default -> throw new IOException("Unknown number tag " + type);
        }
    }

    static class_2514 readPayload(byte type, DataInput in) throws IOException {
        return switch (type) {
            case 1 -> new class_2514(type, in.readByte());
            case 3 -> new class_2514(type, in.readInt());
            case 4 -> new class_2514(type, in.readLong());
            case 5 -> new class_2514(type, in.readFloat());
            case 6 -> new class_2514(type, in.readDouble());
            default -> throw new IOException("Unknown tag type " + type);
        };
    }

    /**
     * Prints the bare number, such as 1; the game's byte and long tags add a suffix, such as 1b or
     * 1L.
     */
    @Override public String toString() { return String.valueOf(value); }
}
