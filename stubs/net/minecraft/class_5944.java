// Plain stand-in for Minecraft 1.20.1: ShaderProgram (class_5944), nothing to compile here.
package net.minecraft;

public class class_5944 {
}
