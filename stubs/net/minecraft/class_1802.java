// Plain stand-in for Minecraft 1.20.1: Items (class_1802), a handful of vanilla items.
package net.minecraft;

/**
 * Only these fourteen items are registered here, where Minecraft's Items holds every vanilla item.
 * Spawn eggs here take just the entity type, not the two colours Minecraft passes.
 */
public final class class_1802 {
    public static final class_1792 field_8162 = register("air", new class_1792());
    public static final class_1792 field_8477 = register("diamond", new class_1792());
    public static final class_1792 field_8279 = register("apple", new class_1792());
    public static final class_1792 field_8620 = register("iron_ingot", new class_1792());
    public static final class_1792 field_8695 = register("gold_ingot", new class_1792());
    public static final class_1792 field_8687 = register("emerald", new class_1792());
    public static final class_1792 field_8229 = register("bread", new class_1792());
    public static final class_1792 field_8511 = register("rotten_flesh", new class_1792());
    public static final class_1792 field_8606 = register("bone", new class_1792());
    public static final class_1792 field_8802 = register("diamond_sword", new class_1792());
    public static final class_1792 field_8463 = register("golden_apple", new class_1792());
    public static final class_1792 field_8634 = register("ender_pearl", new class_1792());
    public static final class_1792 field_8761 = register("zombie_spawn_egg", new class_1826(class_1299.field_6051));
    public static final class_1792 field_8033 = register("pig_spawn_egg", new class_1826(class_1299.field_6093));

    private class_1802() {}

    private static class_1792 register(String path, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, new class_2960(path), item);
    }
}
