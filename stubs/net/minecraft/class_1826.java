// Plain stand-in for Minecraft 1.20.1: SpawnEggItem (class_1826).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1826 extends class_1792 {
    private static final Map<class_1299<?>, class_1826> EGGS = new HashMap<>();

    public class_1826(class_1299<?> type) { EGGS.put(type, this); }

    /** forEntity: null for a type without an egg. */
    public static class_1826 method_8019(class_1299<?> type) { return EGGS.get(type); }
}
