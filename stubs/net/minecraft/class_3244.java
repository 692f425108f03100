// Plain stand-in for Minecraft 1.20.1: ServerPlayNetworkHandler (class_3244), the player's connection.
package net.minecraft;

public class class_3244 {
    public final class_3222 field_14140;

    public class_3244(class_3222 player) { this.field_14140 = player; }

    /** getPlayer */
    public class_3222 method_32311() { return field_14140; }

    /** sendPacket: titles and subtitles are printed. */
    public void method_14364(class_2596<?> packet) {
        // Other packets are dropped; the game sends every packet.
        if (packet instanceof class_5903 subtitle) field_14140.field_13995.show("[subtitle] " + class_2561.plain(subtitle.method_34190()));
        if (packet instanceof class_5904 title) field_14140.field_13995.show("[title] " + class_2561.plain(title.method_34192()));
    }
}
