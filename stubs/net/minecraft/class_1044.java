// Plain stand-in for Minecraft 1.20.1: AbstractTexture (class_1044).
package net.minecraft;

public abstract class class_1044 {
}
