// Plain stand-in for Minecraft 1.20.1: Identifier (class_2960), a "namespace:path" name.
package net.minecraft;

public class class_2960 implements Comparable<class_2960> {
    private final String namespace;
    private final String path;

    public class_2960(String namespace, String path) {
        if (!valid(namespace) || !valid(path.replace("/", ""))) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public class_2960(String id) {
        // An id starting with ':' keeps an empty namespace here, where the game uses "minecraft".
        this(id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft",
             id.contains(":") ? id.substring(id.indexOf(':') + 1) : id);
    }

    private static boolean valid(String s) {
        return s.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'));
    }

    /** tryParse: null instead of an exception. */
    public static class_2960 method_12829(String id) {
        try {
            return new class_2960(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String method_12836() { return namespace; }
    public String method_12832() { return path; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof class_2960 i && i.toString().equals(toString()); }
    @Override public int hashCode() { return toString().hashCode(); }
    /**
     * Orders by the whole string; the game orders by path, then namespace.
     */
    @Override public int compareTo(class_2960 o) { return toString().compareTo(o.toString()); }
}
