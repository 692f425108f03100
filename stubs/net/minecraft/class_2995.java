// Plain stand-in for Minecraft 1.20.1: ServerScoreboard (class_2995), the server's scoreboard; score changes are printed.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_2995 extends class_269 {
    private final MinecraftServer server;

    public class_2995(MinecraftServer server) { this.server = server; }

    @Override
    public void method_1176(class_267 score) {
        super.method_1176(score);
        server.show("[score] " + score.method_1129() + " " + score.method_1127().method_1113() + " = " + score.method_1126());
    }
}
