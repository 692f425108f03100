// Plain stand-in for Minecraft 1.20.1: ClientPlayerEntity (class_746): the client's copy of its server player, with its
// name, UUID and inventory; position, angles, health and experience are copied from it on each sync.
package net.minecraft;

public class class_746 extends class_1657 {
    private final class_3222 player;

    public class_746(class_638 world, class_3222 player) {
        super(world, player.method_5820());
        this.player = player;
        method_5826(player.method_5667());
        sync();
    }

    /** The server player it is the client's copy of. */
    public class_3222 serverPlayer() { return player; }

    @Override public class_1661 method_31548() { return player.method_31548(); }

    /** Copies what the server player has now. */
    public void sync() {
        method_5808(player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), player.method_36455());
        method_6033(player.method_6032());
        field_7520 = player.field_7520;
        field_7495 = player.field_7495;
        field_7510 = player.field_7510;
    }
}
