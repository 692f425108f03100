// Plain stand-in for Minecraft 1.20.1: ScreenHandler (class_1703), the server side of an open screen.
package net.minecraft;

public abstract class class_1703 {
}
