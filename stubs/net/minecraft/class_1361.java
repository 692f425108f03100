// Plain stand-in for Minecraft 1.20.1: LookAtEntityGoal (class_1361), held by a goal selector.
package net.minecraft;

public class class_1361 extends class_1352 {
    /**
     * Ignores its arguments and never looks, unlike Minecraft's goal.
     */
    public class_1361(class_1308 mob, Class<? extends class_1309> targetType, float range) {}
}
