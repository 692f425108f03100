// Plain stand-in for Minecraft 1.20.1: TextRenderer (class_327): 6 px a character; drawing into a buffer notes the text
// and gives 4 vertices a visible character.
package net.minecraft;

import org.joml.Matrix4f;

public class class_327 {
    private static final class_2960 FONT = new class_2960("default/0");

    /** getWidth: 6 px a character, § formatting codes not counted */
    public int method_1727(String text) {
        String plain = text.replaceAll("§.", "");
        // A fixed 6 px a character; the game adds up each glyph's own width.
        return 6 * plain.codePointCount(0, plain.length());
    }

    /** draw: returns the x where the text ends */
    public int method_27521(String text, float x, float y, int color, boolean shadow, Matrix4f matrix, class_4597 consumers,
                            class_6415 layerType, int backgroundColor, int light) {
        class_287.drawn("text \"" + text.replaceAll("§.", "") + "\"");
        class_4588 buffer = consumers.getBuffer(class_1921.method_23028(FONT));
        int glyphs = (int) text.replaceAll("§.", "").codePoints().filter(c -> !Character.isWhitespace(c)).count();
        for (int i = 0; i < 4 * (glyphs + ((backgroundColor >>> 24) != 0 ? 1 : 0)); i++) {
            buffer.method_22918(matrix, x, y, 0).method_1336(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, color >>> 24)
                .method_22913(0, 0).method_22916(light).method_1344();
        }
        return (int) x + method_1727(text) + (shadow ? 1 : 0);
    }

    /** TextLayerType (class_6415) */
    public enum class_6415 {
        /** NORMAL */
        field_33993
    }
}
