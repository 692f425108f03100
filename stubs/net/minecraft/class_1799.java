// Plain stand-in for Minecraft 1.20.1: ItemStack (class_1799).
package net.minecraft;

/**
 * The max count is always 64 here; in Minecraft, swords hold 1 and ender pearls 16.
 */
public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    private final class_1792 item;
    private int count;

    public class_1799(class_1792 item, int count) { this.item = item; this.count = count; }
    public class_1799(class_1792 item) { this(item, 1); }

    public class_1792 method_7909() { return item; }
    public int method_7947() { return count; }
    public void method_7939(int count) { this.count = count; }
    public void method_7934(int amount) { count -= amount; }
    public boolean method_7960() { return item == class_1802.field_8162 || count <= 0; }
    public class_1799 method_7972() { return new class_1799(item, count); }
    public int method_7914() { return 64; }

    @Override public String toString() { return count + " " + item; }
}
