// Plain stand-in for Minecraft 1.20.1: RenderLayer (class_1921), a name and maybe a texture; one object for each.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1921 {
    private static final Map<String, class_1921> LAYERS = new ConcurrentHashMap<>();

    private final String name;
    private final class_2960 texture;

    private class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    private static class_1921 of(String name, class_2960 texture) {
        return LAYERS.computeIfAbsent(name + (texture != null ? " " + texture : ""), key -> new class_1921(name, texture));
    }

    /** getEntityCutoutNoCull */
    public static class_1921 method_23578(class_2960 texture) { return of("entity_cutout_no_cull", texture); }

    /** getLines */
    public static class_1921 method_23594() { return of("lines", null); }

    /** getText */
    public static class_1921 method_23028(class_2960 texture) { return of("text", texture); }

    /** The texture it draws with, or null. */
    public class_2960 texture() { return texture; }

    @Override public String toString() { return name + (texture != null ? " " + texture : ""); }
}
