// Plain stand-in for Minecraft 1.20.1: SwimGoal (class_1347), held by a goal selector.
package net.minecraft;

public class class_1347 extends class_1352 {
    /**
     * Ignores the mob and never swims, unlike Minecraft's goal.
     */
    public class_1347(class_1308 mob) {}
}
