// Plain stand-in for Minecraft 1.20.1: NbtIo (class_2507), a compound written to and read from a GZIP byte stream.
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class class_2507 {
    private class_2507() {}

    /** writeCompressed */
    public static void method_10634(class_2487 tag, OutputStream stream) throws IOException {
        GZIPOutputStream gzip = new GZIPOutputStream(stream);
        DataOutputStream out = new DataOutputStream(gzip);
        out.writeByte(10);
        out.writeUTF("");
        tag.method_10713(out);
        out.flush();
        // Both methods leave the given stream open; the game's close it.
        gzip.finish();
    }

    /** readCompressed */
    public static class_2487 method_10629(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(new GZIPInputStream(stream));
        if (in.readByte() != 10) throw new IOException("Root tag must be a compound");
        in.readUTF();
        return class_2487.readPayload(in);
    }
}
