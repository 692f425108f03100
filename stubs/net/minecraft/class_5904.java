// Plain stand-in for Minecraft 1.20.1: TitleS2CPacket (class_5904), shows a title (with the subtitle sent before it).
package net.minecraft;

public class class_5904 implements class_2596<class_2602> {
    private final class_2561 title;

    public class_5904(class_2561 title) { this.title = title; }

    /** getTitle */
    public class_2561 method_34192() { return title; }
}
