// Plain stand-in for Minecraft 1.20.1: BufferBuilder (class_287): counts the vertices it is given. What is drawn (a
// buffer ended by the Tessellator or a layer drawn by an Immediate) is noted, one line each, for the start to print.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class class_287 implements class_4588 {
    private static final List<String> DRAWN = new ArrayList<>();

    private class_293.class_5596 mode;
    private class_293 format;
    private boolean building;
    private int vertices;

    /** Notes one thing drawn. */
    public static synchronized void drawn(String what) { DRAWN.add(what); }

    /** What was drawn since the last call. */
    public static synchronized List<String> takeDrawn() {
        List<String> taken = new ArrayList<>(DRAWN);
        DRAWN.clear();
        return taken;
    }

    /** begin */
    public void method_1328(class_293.class_5596 mode, class_293 format) {
        if (building) throw new IllegalStateException("Already building!");
        this.building = true;
        this.mode = mode;
        this.format = format;
        this.vertices = 0;
    }

    /** Ends the buffer, noting what it held under the given name. */
    void end(String who) {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        drawn(who + " " + mode + " " + format + ": " + vertices + " vertices");
    }

    public int vertexCount() { return vertices; }

    /**
     * Position, color, texture and normal are dropped; the game's writes them into the buffer.
     */
    @Override public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) { return this; }
    @Override public class_4588 method_1336(int red, int green, int blue, int alpha) { return this; }
    @Override public class_4588 method_22915(float red, float green, float blue, float alpha) { return this; }
    @Override public class_4588 method_22913(float u, float v) { return this; }
    @Override public class_4588 method_22922(int uv) { return this; }
    @Override public class_4588 method_22916(int uv) { return this; }
    @Override public class_4588 method_23763(Matrix3f matrix, float x, float y, float z) { return this; }
    @Override public void method_1344() { vertices++; }
}
