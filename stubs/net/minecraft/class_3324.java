// Plain stand-in for Minecraft 1.20.1: PlayerManager (class_3324), the connected players.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    /**
     * The server argument is ignored here, while the game's player manager keeps it.
     */
    public class_3324(MinecraftServer server) {}

    public void add(class_3222 player) { players.add(player); }

    /** getPlayerList */
    public List<class_3222> method_14571() { return new ArrayList<>(players); }

    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.method_5820().equalsIgnoreCase(name)) return p;
        return null;
    }
}
