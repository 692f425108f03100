// Plain stand-in for Minecraft 1.20.1: RegistryKey (class_5321), a key naming a world.
package net.minecraft;

public class class_5321<T> {
    private final class_2960 value;

    private class_5321(class_2960 value) { this.value = value; }

    /** of, without the registry part */
    public static <T> class_5321<T> of(class_2960 value) { return new class_5321<>(value); }

    public class_2960 method_29177() { return value; }

    /**
     * The game prints the registry too, as ResourceKey[registry / value].
     */
    @Override public String toString() { return "ResourceKey[" + value + "]"; }
}
