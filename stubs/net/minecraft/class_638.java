// Plain stand-in for Minecraft 1.20.1: ClientWorld (class_638). In this in-process stand-in it shows the server world it
// is connected to: the same entity objects (found by id or UUID as there) and the same time.
package net.minecraft;

import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_638 extends class_1937 {
    private final class_1937 shown;

    public class_638(class_1937 shown) {
        super(true, shown.method_27983());
        this.shown = shown;
    }

    @Override public List<class_1297> entities() { return shown.entities(); }
    @Override public long method_8532() { return shown.method_8532(); }
    @Override public long method_8510() { return shown.method_8510(); }

    /** getServer: none on the client */
    @Override public MinecraftServer method_8503() { return null; }
}
