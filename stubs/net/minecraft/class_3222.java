// Plain stand-in for Minecraft 1.20.1: ServerPlayerEntity (class_3222): a connected player with a permission level; what
// it is sent to see is printed by the server.
package net.minecraft;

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
        return new class_2168(field_13995, method_51469(), method_19538(), this, permissionLevel, method_5820());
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

    /** sendMessage, to the chat or the action bar */
    public void method_7353(class_2561 message, boolean overlay) {
        field_13995.show((overlay ? "[actionbar] " : "[chat] ") + class_2561.plain(message));
    }
}
