// Plain stand-in for Minecraft 1.20.1: ClientPlayPacketListener (class_2602), the client end of play packets.
package net.minecraft;

public interface class_2602 {
}
