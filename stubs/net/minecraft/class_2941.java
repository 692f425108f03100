// Plain stand-in for Minecraft 1.20.1: TrackedDataHandler (class_2941), the type tag of a tracked value.
package net.minecraft;

public interface class_2941<T> {
}
