// Plain stand-in for Minecraft 1.20.1: DefaultAttributeContainer (class_5132) and its Builder (class_5133).
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_5132 {
    private final Map<class_1320, Double> defaults;

    private class_5132(Map<class_1320, Double> defaults) { this.defaults = defaults; }

    /** The live attribute instances of one entity, one per default. */
    public Map<class_1320, class_1324> instances() {
        Map<class_1320, class_1324> map = new HashMap<>();
        defaults.forEach((attribute, value) -> map.put(attribute, new class_1324(value)));
        return map;
    }

    public static class class_5133 {
        private final Map<class_1320, Double> defaults = new LinkedHashMap<>();

        /** add */
        public class_5133 method_26868(class_1320 attribute, double value) {
            defaults.put(attribute, value);
            return this;
        }

        /** add, with the attribute's own default */
        public class_5133 method_26867(class_1320 attribute) { return method_26868(attribute, attribute.method_6169()); }

        /** build */
        public class_5132 method_26866() { return new class_5132(new LinkedHashMap<>(defaults)); }
    }
}
