// Plain stand-in for Minecraft 1.20.1: Packet (class_2596), a packet for a listener of type T.
package net.minecraft;

public interface class_2596<T> {
}
