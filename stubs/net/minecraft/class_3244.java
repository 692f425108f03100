// Plain stand-in for Minecraft 1.20.1: ServerPlayNetworkHandler (class_3244), the player's connection.
package net.minecraft;

public class class_3244 {
    public final class_3222 field_14140;

    public class_3244(class_3222 player) { this.field_14140 = player; }

    /** getPlayer */
    public class_3222 method_32311() { return field_14140; }
}
