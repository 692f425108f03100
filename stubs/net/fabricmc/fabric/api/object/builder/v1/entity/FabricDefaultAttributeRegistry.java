// Plain stand-in for Fabric API: the default attributes of each entity type.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_5132;

public final class FabricDefaultAttributeRegistry {
    private static final Map<class_1299<?>, class_5132> DEFAULTS = new HashMap<>();

    private FabricDefaultAttributeRegistry() {}

    public static void register(class_1299<?> type, class_5132.class_5133 builder) { DEFAULTS.put(type, builder.method_26866()); }

    /** The defaults of a type; a type without any gets the plain mob attributes. */
    public static class_5132 get(class_1299<?> type) {
        return DEFAULTS.computeIfAbsent(type, t -> class_1308.method_26828().method_26866());
    }
}
