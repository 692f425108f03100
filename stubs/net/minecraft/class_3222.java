// Plain stand-in for Minecraft 1.20.1: ServerPlayerEntity (class_3222): a connected player with a permission level; what
// it is sent to see is printed by the server.
package net.minecraft;

import java.util.OptionalInt;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public final class_3244 field_13987 = new class_3244(this);
    private final int permissionLevel;

    public class_3222(MinecraftServer server, class_3218 world, String name, int permissionLevel) {
        super(world, name);
        this.field_13995 = server;
        this.permissionLevel = permissionLevel;
    }

    public boolean method_5687(int level) { return permissionLevel >= level; }

    /** getServerWorld */
    public class_3218 method_51469() { return (class_3218) method_37908(); }

    /** getCommandSource */
    public class_2168 method_5671() {
        return new class_2168(field_13995, method_51469(), method_19538(), this, permissionLevel);
    }

    /** teleport, to a world and position */
    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        if (world != method_37908()) {
            method_37908().entities().remove(this);
            world.method_8649(this);
        }
        method_5808(x, y, z, yaw, pitch);
    }

    /** sendMessage */
    public void method_43496(class_2561 message) { field_13995.show("[chat] " + class_2561.plain(message)); }

    /** playSound, heard by this player only */
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
        // Category, volume and pitch are ignored.
        field_13995.show("[sound] " + sound.method_14833());
    }

    /** openHandledScreen: the screen's title and, for a chest, its size are printed. */
    public OptionalInt method_17355(class_3908 factory) {
        class_1703 handler = factory.createMenu(1, method_31548(), this);
        field_13995.show("[screen] " + class_2561.plain(factory.method_5476())
                + (handler instanceof class_1707 chest ? " (chest " + chest.method_17388() + "x9)" : ""));
        // Always sync id 1; the game gives each opened screen a new sync id.
        return OptionalInt.of(1);
    }
}
