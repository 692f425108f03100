// Plain stand-in for Minecraft 1.20.1: PacketByteBuf (class_2540), a byte buffer that reads back exactly what was written.
package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class class_2540 {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private ByteBuffer reserve(int n) {
        if (writerIndex + n > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + n));
        ByteBuffer b = ByteBuffer.wrap(data, writerIndex, n);
        writerIndex += n;
        return b;
    }

    private ByteBuffer take(int n) {
        if (readerIndex + n > writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n + ") exceeds writerIndex(" + writerIndex + ")");
        }
        ByteBuffer b = ByteBuffer.wrap(data, readerIndex, n);
        readerIndex += n;
        return b;
    }

    /** A fresh buffer holding the unread bytes, for handing a packet to its receiver. */
    public class_2540 copy() {
        class_2540 c = new class_2540();
        c.data = Arrays.copyOfRange(data, readerIndex, writerIndex);
        c.writerIndex = c.data.length;
        return c;
    }

    public class_2540 writeByte(int v) { reserve(1).put((byte) v); return this; }
    public byte readByte() { return take(1).get(); }
    public class_2540 writeBoolean(boolean v) { return writeByte(v ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }
    public class_2540 writeInt(int v) { reserve(4).putInt(v); return this; }
    public int readInt() { return take(4).getInt(); }
    public class_2540 writeLong(long v) { reserve(8).putLong(v); return this; }
    public long readLong() { return take(8).getLong(); }
    public class_2540 writeFloat(float v) { reserve(4).putFloat(v); return this; }
    public float readFloat() { return take(4).getFloat(); }
    public class_2540 writeDouble(double v) { reserve(8).putDouble(v); return this; }
    public double readDouble() { return take(8).getDouble(); }

    /** writeVarInt */
    public class_2540 method_10804(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }

    /** readVarInt */
    public int method_10816() {
        int v = 0, shift = 0;
        byte b;
        do {
            b = readByte();
            v |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((b & 0x80) != 0);
        return v;
    }

    /** writeByteArray */
    public class_2540 method_10813(byte[] bytes) {
        method_10804(bytes.length);
        reserve(bytes.length).put(bytes);
        return this;
    }

    /** readByteArray */
    public byte[] method_10795() {
        // The length is not checked against the unread bytes before the array is made; the game
        // rejects a length larger than them.
        byte[] bytes = new byte[method_10816()];
        take(bytes.length).get(bytes);
        return bytes;
    }

    /** writeString */
    public class_2540 method_10814(String s) { return method_10788(s, 32767); }

    /** writeString with a maximum length */
    public class_2540 method_10788(String s, int maxLength) {
        // Only the character count is checked; the game also caps the encoded byte length and
        // throws EncoderException.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        return method_10813(s.getBytes(StandardCharsets.UTF_8));
    }

    /** readString */
    public String method_19772() { return method_10800(32767); }

    /** readString with a maximum length */
    public String method_10800(int maxLength) {
        String s = new String(method_10795(), StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("The received string is longer than " + maxLength);
        return s;
    }

    /** writeUuid */
    public class_2540 method_10797(UUID id) { return writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits()); }

    /** readUuid */
    public UUID method_10790() { return new UUID(readLong(), readLong()); }

    /** writeNbt: a null compound is written as an end tag. */
    public class_2540 method_10794(class_2487 tag) {
        if (tag == null) return writeByte(0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            // No root name is written after the type byte, where the game writes an empty one, so
            // these bytes differ from the game's.
            out.writeByte(10);
            tag.method_10713(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        reserve(bytes.size()).put(bytes.toByteArray());
        return this;
    }

    /** readNbt */
    public class_2487 method_10798() {
        // No size limit applies here; the game limits how many bytes a read compound may take.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, readerIndex, writerIndex - readerIndex));
        try {
            int before = in.available();
            class_2487 tag = in.readByte() == 0 ? null : class_2487.readPayload(in);
            readerIndex += before - in.available();
            return tag;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
