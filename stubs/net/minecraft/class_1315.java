// Plain stand-in for Minecraft 1.20.1: EntityData (class_1315), group data handed to a spawning mob.
package net.minecraft;

public interface class_1315 {
}
