// Plain stand-in for Minecraft 1.20.1: PlayerEntityModel (class_591): the player's parts (head, body, arms, legs and their
// outer layers: 12 boxes, 288 vertices), drawn as one.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_591<T extends class_1309> extends class_583<T> {
    private final class_630 root;

    public class_591(class_630 root, boolean thinArms) {
        // thinArms is ignored, so arms are always four wide, where the game gives slim arms three.
        this.root = root;
    }

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, float red, float green, float blue,
                            float alpha) {
        root.method_22699(matrices, vertices, light, overlay, red, green, blue, alpha);
    }

    /** The player's parts, as the PLAYER model layer has them (wide arms). */
    static class_630 parts() {
        Map<String, class_630> parts = new LinkedHashMap<>();
        part(parts, "head", 0, 0, -4, -8, -4, 8, 8, 8, 0.5f);
        part(parts, "body", 0, 0, -4, 0, -2, 8, 12, 4, 0.25f);
        part(parts, "right_arm", -5, 2, -3, -2, -2, 4, 12, 4, 0.25f);
        part(parts, "left_arm", 5, 2, -1, -2, -2, 4, 12, 4, 0.25f);
        part(parts, "right_leg", -1.9f, 12, -2, 0, -2, 4, 12, 4, 0.25f);
        part(parts, "left_leg", 1.9f, 12, -2, 0, -2, 4, 12, 4, 0.25f);
        return new class_630(List.of(), parts);
    }

    /** A part and its outer layer (hat, jacket, sleeve, pants): the same box grown by the dilation. */
    private static void part(Map<String, class_630> parts, String name, float px, float py, float x, float y, float z,
                             float sx, float sy, float sz, float d) {
        class_630 part = new class_630(List.of(new float[] {x, y, z, sx, sy, sz},
            new float[] {x - d, y - d, z - d, sx + 2 * d, sy + 2 * d, sz + 2 * d}), Map.of());
        part.method_2851(px, py, 0);
        parts.put(name, part);
    }
}
