// Plain stand-in for Minecraft 1.20.1: ClientPlayNetworkHandler (class_634), the client's end of its connection.
package net.minecraft;

public class class_634 {
}
