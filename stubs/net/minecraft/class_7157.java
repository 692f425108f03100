// Plain stand-in for Minecraft 1.20.1: CommandRegistryAccess (class_7157).
package net.minecraft;

public class class_7157 {
}
