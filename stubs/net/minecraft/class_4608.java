// Plain stand-in for Minecraft 1.20.1: OverlayTexture (class_4608).
package net.minecraft;

public class class_4608 {
    /** DEFAULT_UV: u 0, v 10 (no hurt tint) */
    public static final int field_21444 = 10 << 16;
}
