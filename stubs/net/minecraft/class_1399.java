// Plain stand-in for Minecraft 1.20.1: RevengeGoal (class_1399), held by a goal selector.
package net.minecraft;

public class class_1399 extends class_1352 {
    /**
     * Ignores the mob and never targets, unlike Minecraft's goal.
     */
    public class_1399(class_1314 mob) {}
}
