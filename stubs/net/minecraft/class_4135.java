// Plain stand-in for Minecraft 1.20.1: PrioritizedGoal (class_4135).
package net.minecraft;

public class class_4135 {
    private final class_1352 goal;

    public class_4135(class_1352 goal) { this.goal = goal; }

    public class_1352 method_19058() { return goal; }
}
