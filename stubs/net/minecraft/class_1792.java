// Plain stand-in for Minecraft 1.20.1: Item (class_1792).
package net.minecraft;

public class class_1792 {
    /** getName: the registry path, in words ("golden_apple" -> "Golden Apple"). */
    public class_2561 method_7848() {
        // Minecraft gives a translatable name; this stub spells out the registry path.
        class_2960 id = class_7923.field_41178.method_10221(this);
        StringBuilder name = new StringBuilder();
        for (String word : (id != null ? id.method_12832() : "item").split("_")) {
            if (!word.isEmpty()) name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return class_2561.method_43470(name.toString());
    }

    @Override public String toString() { return String.valueOf(class_7923.field_41178.method_10221(this)); }
}
