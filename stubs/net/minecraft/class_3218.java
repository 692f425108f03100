// Plain stand-in for Minecraft 1.20.1: ServerWorld (class_3218).
package net.minecraft;

import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(false, key);
        this.server = server;
    }

    @Override public MinecraftServer method_8503() { return server; }

    /** iterateEntities */
    public Iterable<class_1297> method_27909() { return entities(); }

    /**
     * getPlayers here is an entity query over a box 3e7 blocks each way from the origin, not the
     * game's own player list.
     */
    @Override
    public List<class_3222> method_18456() { return method_18467(class_3222.class, new class_238(-3e7, -3e7, -3e7, 3e7, 3e7, 3e7)); }
}
