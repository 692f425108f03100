// Plain stand-in for Minecraft 1.20.1: ItemEntity (class_1542), a dropped stack lying in the world.
package net.minecraft;

/**
 * The name here is the count and the item name ("3 Apple"), where Minecraft gives only the item's
 * name.
 */
public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;
    private int pickupDelay;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) { super(type, world); }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.field_6052, world);
        this.stack = stack;
        method_5814(x, y, z);
    }

    /** setToDefaultPickupDelay */
    public void method_6988() { pickupDelay = 10; }

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(stack.method_7947() + " " + stack.method_7909().method_7848().getString()); }
}
