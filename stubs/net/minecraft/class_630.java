// Plain stand-in for Minecraft 1.20.1: ModelPart (class_630): boxes (in 1/16 block) at a pivot, and child parts; each
// box is drawn as 6 quads, 24 vertices.
package net.minecraft;

import java.util.List;
import java.util.Map;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class class_630 {
    private final List<float[]> cuboids;
    private final Map<String, class_630> children;
    private float pivotX, pivotY, pivotZ;

    /** Boxes given as {x, y, z, sizeX, sizeY, sizeZ}. */
    public class_630(List<float[]> cuboids, Map<String, class_630> children) {
        this.cuboids = cuboids;
        this.children = children;
    }

    /** setPivot */
    public void method_2851(float x, float y, float z) {
        pivotX = x;
        pivotY = y;
        pivotZ = z;
    }

    /** render */
    public void method_22699(class_4587 matrices, class_4588 vertices, int light, int overlay, float red, float green, float blue,
                             float alpha) {
        matrices.method_22903();
        // Only the pivot is applied here, while the game's ModelPart also rotates and scales the
        // part and skips hidden ones.
        matrices.method_46416(pivotX / 16, pivotY / 16, pivotZ / 16);
        Matrix4f pos = matrices.method_23760().method_23761();
        Matrix3f normal = matrices.method_23760().method_23762();
        for (float[] c : cuboids) {
            float x0 = c[0] / 16, y0 = c[1] / 16, z0 = c[2] / 16, x1 = (c[0] + c[3]) / 16, y1 = (c[1] + c[4]) / 16, z1 = (c[2] + c[5]) / 16;
            float[][] faces = {
                {x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, 0, -1, 0}, {x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, 0, 1, 0},
                {x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, 0, 0, -1}, {x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, 0, 0, 1},
                {x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, -1, 0, 0}, {x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, 1, 0, 0}};
            for (float[] f : faces) {
                for (int v = 0; v < 4; v++) {
                    // Each face spans the whole texture, where the game's boxes take their UVs
                    // from a texture offset.
                    vertices.method_22918(pos, f[3 * v], f[3 * v + 1], f[3 * v + 2]).method_22915(red, green, blue, alpha)
                        .method_22913(v == 1 || v == 2 ? 1 : 0, v >= 2 ? 1 : 0).method_22922(overlay).method_22916(light)
                        .method_23763(normal, f[12], f[13], f[14]).method_1344();
                }
            }
        }
        for (class_630 child : children.values()) child.method_22699(matrices, vertices, light, overlay, red, green, blue, alpha);
        matrices.method_22909();
    }
}
