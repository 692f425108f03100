// Plain stand-in for Minecraft 1.20.1: ActiveTargetGoal (class_1400), held by a goal selector.
package net.minecraft;

public class class_1400<T extends class_1309> extends class_1352 {
    /**
     * Ignores its arguments and never targets, unlike Minecraft's goal.
     */
    public class_1400(class_1308 mob, Class<T> targetClass, boolean checkVisibility) {}
}
