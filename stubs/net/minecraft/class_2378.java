// Plain stand-in for Minecraft 1.20.1: Registry (class_2378), ids to values and back.
package net.minecraft;

import java.util.Optional;
import java.util.Set;

public interface class_2378<T> extends Iterable<T> {
    /** getId */
    class_2960 method_10221(T value);

    /** get */
    T method_10223(class_2960 id);

    /** getIds */
    Set<class_2960> method_10235();

    /** containsId */
    boolean method_10250(class_2960 id);

    /** getOrEmpty */
    default Optional<T> method_17966(class_2960 id) {
        return method_10250(id) ? Optional.ofNullable(method_10223(id)) : Optional.empty();
    }

    /** register */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        ((class_7922<V>) registry).add(id, value);
        return value;
    }
}
