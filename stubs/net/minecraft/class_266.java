// Plain stand-in for Minecraft 1.20.1: ScoreboardObjective (class_266), a named objective of a scoreboard.
package net.minecraft;

public class class_266 {
    private final String name;

    public class_266(class_269 scoreboard, String name, class_274 criterion, class_2561 displayName, class_274.class_275 renderType) {
        // Only the name is kept; the game keeps all five arguments.
        this.name = name;
    }

    /** getName */
    public String method_1113() { return name; }
}
