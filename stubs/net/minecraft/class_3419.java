// Plain stand-in for Minecraft 1.20.1: SoundCategory (class_3419), the one the mod names.
package net.minecraft;

public enum class_3419 {
    /** MASTER */
    field_15250
}
