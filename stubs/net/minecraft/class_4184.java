// Plain stand-in for Minecraft 1.20.1: Camera (class_4184): at the focused entity's eyes, facing its way.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    private class_243 pos = class_243.field_1353;
    private final Quaternionf rotation = new Quaternionf();

    /** getPos */
    public class_243 method_19326() { return pos; }

    /** getRotation */
    public Quaternionf method_23767() { return rotation; }

    /** update: the eyes are at 0.9 of the entity's height (1.62 for a player); first person only. */
    public void method_19321(class_1922 area, class_1297 focused, boolean thirdPerson, boolean inverseView, float tickDelta) {
        // Third person and tickDelta are ignored, unlike the game.
        pos = new class_243(focused.method_23317(), focused.method_23318() + focused.method_17682() * 0.9, focused.method_23321());
        rotation.rotationYXZ((float) Math.toRadians(-focused.method_36454()), (float) Math.toRadians(focused.method_36455()), 0);
    }
}
