// Plain stand-in for Minecraft 1.20.1: PlayerEntity (class_1657): name, inventory, experience.
package net.minecraft;

public abstract class class_1657 extends class_1309 {
    private final String name;
    private final class_1661 inventory = new class_1661();
    public int field_7520;
    public int field_7495;
    public float field_7510;

    protected class_1657(class_1937 world, String name) {
        super(class_1299.field_6097, world);
        this.name = name;
    }

    public class_1661 method_31548() { return inventory; }

    @Override public class_2561 method_5477() { return class_2561.method_43470(name); }

    /** getEntityName */
    public String method_5820() { return name; }

    /** giveItemStack */
    public boolean method_7270(class_1799 stack) { return inventory.method_7394(stack); }
}
