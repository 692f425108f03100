// Plain stand-in for Minecraft 1.20.1: InventoryScreen (class_490), its entity preview: the entity's renderer runs at that
// spot of the screen, turned toward the mouse, and the DrawContext notes what it drew.
package net.minecraft;

import java.util.List;

public class class_490 {
    /** drawEntity */
    public static void method_2486(class_332 context, int x, int y, int size, float mouseX, float mouseY, class_1309 entity) {
        float yaw = (float) Math.atan(mouseX / 40.0f), pitch = (float) Math.atan(mouseY / 40.0f);
        float bodyYaw = entity.field_6283, headYaw = entity.field_6241, prevHeadYaw = entity.field_6259;
        float entityYaw = entity.method_36454(), entityPitch = entity.method_36455();
        entity.field_6283 = 180.0f + yaw * 20.0f;
        entity.method_36456(180.0f + yaw * 40.0f);
        entity.method_36457(-pitch * 20.0f);
        entity.field_6241 = entity.field_6259 = entity.method_36454();
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_22904(x, y, 50.0);
        matrices.method_22905(size, size, -size);
        // Only the half turn about Z is applied here, while the game's drawEntity also tilts the
        // entity about X by twenty times the mouse pitch angle.
        matrices.method_22907(class_7833.field_40718.rotationDegrees(180.0f));
        class_287.takeDrawn();
        class_310.method_1551().method_1561().method_3954(entity, 0, 0, 0, 0.0f, 1.0f, matrices, context.method_51450(), 0xF000F0);
        context.method_51452();
        matrices.method_22909();
        List<String> drawn = class_287.takeDrawn();
        context.note("entity " + class_7923.field_41177.method_10221(entity.method_5864()) + " \"" + class_2561.plain(entity.method_5477())
            + "\" size " + size + (drawn.isEmpty() ? "" : ": " + String.join(", ", drawn)), x - size / 2, y - 2 * size, size, 2 * size);
        entity.field_6283 = bodyYaw;
        entity.field_6241 = headYaw;
        entity.field_6259 = prevHeadYaw;
        entity.method_36456(entityYaw);
        entity.method_36457(entityPitch);
    }
}
