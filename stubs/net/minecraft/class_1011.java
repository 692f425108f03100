// Plain stand-in for Minecraft 1.20.1: NativeImage (class_1011), pixels in memory as ABGR ints; PNGs are read with ImageIO.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class class_1011 {
    private final int width, height;
    private final int[] pixels;

    /**
     * format and useStb are ignored here, while Minecraft uses them to choose pixel layout and
     * native allocator, keeping pixels off-heap.
     */
    public class_1011(class_1012 format, int width, int height, boolean useStb) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** read: a PNG */
    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage png = ImageIO.read(in);
        if (png == null) throw new IOException("Could not load image: not a PNG");
        class_1011 image = new class_1011(class_1012.field_4997, png.getWidth(), png.getHeight(), true);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                int argb = png.getRGB(x, y);
                image.method_4305(x, y, argb & 0xFF00FF00 | (argb & 0xFF) << 16 | (argb >> 16) & 0xFF);
            }
        }
        return image;
    }

    /** getWidth */
    public int method_4307() { return width; }

    /** getHeight */
    public int method_4323() { return height; }

    /** setColor (ABGR) */
    public void method_4305(int x, int y, int color) { pixels[index(x, y)] = color; }

    private int index(int x, int y) {
        if (x < 0 || x >= width || y < 0 || y >= height) {
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        }
        return x + y * width;
    }

    /** Format (class_1012) */
    public enum class_1012 {
        /** RGBA */
        field_4997
    }
}
