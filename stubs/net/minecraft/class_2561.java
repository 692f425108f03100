// Plain stand-in for Minecraft 1.20.1: Text (class_2561), plain strings only.
package net.minecraft;

public interface class_2561 {
    String getString();

    /** literal */
    static class_5250 method_43470(String text) { return new class_5250(text); }

    /** empty */
    static class_5250 method_43473() { return new class_5250(""); }

    /** The text as a player would read it: the string without its § formatting codes. */
    static String plain(class_2561 text) {
        return text == null ? "" : text.getString().replaceAll("§.", "");
    }
}
