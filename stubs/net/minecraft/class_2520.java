// Plain stand-in for Minecraft 1.20.1: NbtElement (class_2520), a tag that writes itself to a byte stream.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    byte method_10711();

    void method_10713(DataOutput out) throws IOException;

    class_2520 method_10707();

    /** Reads the payload of a tag of the given type. */
    static class_2520 read(byte type, DataInput in) throws IOException {
        return switch (type) {
            case 8 -> class_2519.method_23256(in.readUTF());
            case 9 -> class_2499.readPayload(in);
            case 10 -> class_2487.readPayload(in);
            default -> class_2514.readPayload(type, in);
        };
    }
}
