// Plain stand-in for Minecraft 1.20.1: DataTracker (class_2945): values by key; a changed value calls onTrackedDataSet.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class class_2945 {
    private static final Map<Class<?>, Integer> NEXT_IDS = new HashMap<>();

    private final class_1297 entity;
    private final Map<class_2940<?>, Object> values = new HashMap<>();

    public class_2945(class_1297 entity) { this.entity = entity; }

    /** registerData: ids count on from the superclass's last one. */
    public static synchronized <T> class_2940<T> method_12791(Class<? extends class_1297> owner, class_2941<T> handler) {
        // Each owner class counts from 0 without walking to its superclass, so a subclass's ids
        // can repeat its parent's, unlike the game.
        int id = NEXT_IDS.getOrDefault(owner, 0);
        NEXT_IDS.put(owner, id + 1);
        return new class_2940<>(id);
    }

    /** startTracking */
    public <T> void method_12784(class_2940<T> key, T value) {
        if (values.containsKey(key)) throw new IllegalArgumentException("Duplicate id value for " + key.method_12713() + "!");
        values.put(key, value);
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Unknown data key " + key.method_12713());
        return (T) values.get(key);
    }

    /** set */
    public <T> void method_12778(class_2940<T> key, T value) {
        if (!Objects.equals(method_12789(key), value)) {
            values.put(key, value);
            entity.method_5674(key);
        }
    }
}
