// Plain stand-in for Minecraft 1.20.1: VertexFormat (class_293), known by its name, and its DrawMode.
package net.minecraft;

public class class_293 {
    private final String name;

    public class_293(String name) { this.name = name; }

    @Override public String toString() { return name; }

    /** DrawMode (class_5596) */
    public enum class_5596 {
        /** QUADS */
        field_27382;

        @Override public String toString() { return "quads"; }
    }
}
