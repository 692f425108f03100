// Plain stand-in for Minecraft 1.20.1: SoundEvents (class_3417), the two the mod names.
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_14940 = class_3414.method_47908(new class_2960("entity.player.hurt"));
    public static final class_3414 field_14732 = class_3414.method_47908(new class_2960("entity.player.death"));

    private class_3417() {}
}
