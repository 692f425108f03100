// Plain stand-in for Minecraft 1.20.1: EntityAttributeInstance (class_1324), a base value and no modifiers.
package net.minecraft;

public class class_1324 {
    private double baseValue;

    public class_1324(double baseValue) { this.baseValue = baseValue; }

    public void method_6192(double value) { baseValue = value; }
    /**
     * Gives the base value alone; Minecraft adds modifiers on top.
     */
    public double method_6194() { return baseValue; }
}
