// Plain stand-in for Minecraft 1.20.1: PosArgument (class_2267), coordinates that may be relative to the source.
package net.minecraft;

public interface class_2267 {
    /** toAbsolutePos */
    class_243 method_9302(class_2168 source);
}
