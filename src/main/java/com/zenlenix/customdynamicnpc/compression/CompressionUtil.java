package com.zenlenix.customdynamicnpc.compression;

import com.zenlenix.customdynamicnpc.CustomDynamicNpc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP helpers for packet payloads (GUI layouts, model files). No method throws a checked
 * exception, since they are called inside packet and thread lambdas.
 */
public final class CompressionUtil {

    private CompressionUtil() {}

    /**
     * GZIP-compresses the bytes. Small or already compressed input (PNG) can come out larger, so
     * callers keep the result only when it is smaller. On the (in-memory, unexpected) failure the
     * input is returned unchanged, which callers then simply send raw.
     */
    public static byte[] compress(byte[] data) {
        // The initial buffer is half the input and at least 32 bytes, and it grows as needed. A
        // null input throws NullPointerException.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(32, data.length / 2));
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            // Closing the stream at the end of the try writes the GZIP trailer, so out is read
            // only after the block.
            gz.write(data);
        } catch (IOException e) {
            CustomDynamicNpc.LOGGER.warn("[CustomDynamicNPC] Compression failed: {}", e.getMessage());
            return data;
        }
        return out.toByteArray();
    }

    /**
     * Inflates bytes made by {@link #compress}. Data that is not valid GZIP is logged and returned
     * unchanged rather than thrown.
     */
    public static byte[] decompress(byte[] data) {
        try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data))) {
            // Truncated or corrupt data throws an IOException and ends up in the catch below.
            return gz.readAllBytes();
        } catch (IOException e) {
            CustomDynamicNpc.LOGGER.warn("[CustomDynamicNPC] Decompression failed ({} bytes): {}",
                    data.length, e.getMessage());
            return data;
        }
    }

    /**
     * Decompresses only what {@link #compress} made (GZIP magic 1F 8B, method 8 = deflate) and
     * returns anything else as it is. PNG starts with 89 50 and JSON with text, so neither is ever
     * taken for compressed data.
     */
    public static byte[] smartDecompress(byte[] data) {
        return isCompressed(data) ? decompress(data) : data;
    }

    public static boolean isCompressed(byte[] data) {
        // At least 10 bytes, the size of a GZIP header. Other data that starts with these three
        // bytes goes to decompress, which logs it and returns it unchanged.
        return data != null && data.length >= 10
                && (data[0] & 0xFF) == 0x1F && (data[1] & 0xFF) == 0x8B && data[2] == 8;
    }
}
