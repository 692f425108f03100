// Plain stand-in for Minecraft 1.20.1: WorldRenderer (class_761), its box outline helper.
package net.minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class class_761 {
    /** drawBox: the twelve edges of the box as line vertices (two an edge) */
    public static void method_22980(class_4587 matrices, class_4588 lines, double x1, double y1, double z1,
                                    double x2, double y2, double z2, float red, float green, float blue, float alpha) {
        Matrix4f pos = matrices.method_23760().method_23761();
        Matrix3f normal = matrices.method_23760().method_23762();
        float[] xs = {(float) x1, (float) x2}, ys = {(float) y1, (float) y2}, zs = {(float) z1, (float) z2};
        for (int a = 0; a < 2; a++) {
            for (int b = 0; b < 2; b++) {
                line(lines, pos, normal, xs[0], ys[a], zs[b], xs[1], ys[a], zs[b], red, green, blue, alpha, 1, 0, 0);
                line(lines, pos, normal, xs[a], ys[0], zs[b], xs[a], ys[1], zs[b], red, green, blue, alpha, 0, 1, 0);
                line(lines, pos, normal, xs[a], ys[b], zs[0], xs[a], ys[b], zs[1], red, green, blue, alpha, 0, 0, 1);
            }
        }
    }

    private static void line(class_4588 lines, Matrix4f pos, Matrix3f normal, float x1, float y1, float z1, float x2, float y2,
                             float z2, float red, float green, float blue, float alpha, float nx, float ny, float nz) {
        lines.method_22918(pos, x1, y1, z1).method_22915(red, green, blue, alpha).method_23763(normal, nx, ny, nz).method_1344();
        lines.method_22918(pos, x2, y2, z2).method_22915(red, green, blue, alpha).method_23763(normal, nx, ny, nz).method_1344();
    }
}
