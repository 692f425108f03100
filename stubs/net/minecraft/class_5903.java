// Plain stand-in for Minecraft 1.20.1: SubtitleS2CPacket (class_5903), the subtitle of the next title.
package net.minecraft;

public class class_5903 implements class_2596<class_2602> {
    private final class_2561 subtitle;

    public class_5903(class_2561 subtitle) { this.subtitle = subtitle; }

    /** getSubtitle */
    public class_2561 method_34190() { return subtitle; }
}
