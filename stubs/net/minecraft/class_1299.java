// Plain stand-in for Minecraft 1.20.1: EntityType (class_1299): a factory, a spawn group and a size; holds the vanilla types
// this stand-in offers (zombie, pig, item, player).
package net.minecraft;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;

/**
 * Only these four entity types exist in this stub. Their name is built from the registry path: the
 * first letter is capitalised and underscores become spaces. Minecraft instead returns a
 * translatable text keyed by the type's translation key.
 */
public class class_1299<T extends class_1297> {
    public static final class_1299<class_1642> field_6051 = register("zombie", new class_1299<>(class_1642::new, class_1311.field_6302, class_4048.method_18385(0.6f, 1.95f)));
    public static final class_1299<class_1452> field_6093 = register("pig", new class_1299<>(class_1452::new, class_1311.field_6294, class_4048.method_18385(0.9f, 0.9f)));
    public static final class_1299<class_1542> field_6052 = register("item", new class_1299<>(class_1542::new, class_1311.field_17715, class_4048.method_18385(0.25f, 0.25f)));
    public static final class_1299<class_1657> field_6097 = register("player", new class_1299<>(null, class_1311.field_17715, class_4048.method_18385(0.6f, 1.8f)));

    static {
        FabricDefaultAttributeRegistry.register(field_6051, class_1308.method_26828().method_26868(class_5134.field_23721, 3.0).method_26868(class_5134.field_23719, 0.23));
        FabricDefaultAttributeRegistry.register(field_6093, class_1308.method_26828().method_26868(class_5134.field_23716, 10.0));
        FabricDefaultAttributeRegistry.register(field_6097, class_1308.method_26828().method_26868(class_5134.field_23721, 1.0).method_26868(class_5134.field_23719, 0.1));
    }

    private final class_4049<T> factory;
    private final class_1311 spawnGroup;
    private final class_4048 dimensions;

    public class_1299(class_4049<T> factory, class_1311 spawnGroup, class_4048 dimensions) {
        this.factory = factory;
        this.spawnGroup = spawnGroup;
        this.dimensions = dimensions;
    }

    /** create */
    public T method_5883(class_1937 world) { return factory.create(this, world); }

    public class_1311 method_5891() { return spawnGroup; }
    public class_4048 method_18386() { return dimensions; }

    /** getName: the registry path, capitalised ("zombie" -> "Zombie"). */
    public class_2561 method_5897() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        String path = id != null ? id.method_12832() : "entity";
        return class_2561.method_43470(Character.toUpperCase(path.charAt(0)) + path.substring(1).replace('_', ' '));
    }

    private static <T extends class_1297> class_1299<T> register(String path, class_1299<T> type) {
        return class_2378.method_10230(class_7923.field_41177, new class_2960(path), type);
    }

    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
