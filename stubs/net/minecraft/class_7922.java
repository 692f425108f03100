// Plain stand-in for Minecraft 1.20.1: DefaultedRegistry (class_7922): an unknown id gives the default value.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_7922<T> implements class_2378<T> {
    private final class_2960 defaultId;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    public class_7922(String defaultId) { this.defaultId = new class_2960(defaultId); }

    void add(class_2960 id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        byId.put(id, value);
        ids.put(value, id);
    }

    @Override public class_2960 method_10221(T value) { return ids.getOrDefault(value, defaultId); }
    @Override public T method_10223(class_2960 id) { return byId.containsKey(id) ? byId.get(id) : byId.get(defaultId); }
    @Override public Set<class_2960> method_10235() { return Collections.unmodifiableSet(byId.keySet()); }
    @Override public boolean method_10250(class_2960 id) { return byId.containsKey(id); }
    @Override public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }
}
