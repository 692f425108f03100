// Plain stand-in for Minecraft 1.20.1: Registries (class_7923): entity types and items, with the vanilla ones this stand-in holds.
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_1299<?>> field_41177 = new class_7922<>("pig");
    public static final class_7922<class_1792> field_41178 = new class_7922<>("air");

    static {
        // The vanilla entries register themselves when their holders load.
        class_1299.field_6051.method_5891();
        class_1802.field_8162.getClass();
    }

    private class_7923() {}
}
