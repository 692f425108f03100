// Plain stand-in for Minecraft 1.20.1: MutableText (class_5250).
package net.minecraft;

public class class_5250 implements class_2561 {
    /**
     * Holds plain text only, without the game's style and sibling texts.
     */
    private final StringBuilder text;

    public class_5250(String text) { this.text = new StringBuilder(text); }

    @Override public String getString() { return text.toString(); }
    @Override public String toString() { return getString(); }
}
