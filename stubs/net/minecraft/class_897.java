// Plain stand-in for Minecraft 1.20.1: EntityRenderer (class_897): its texture, and a name label above the entity when
// it has one (within 64 blocks of the camera).
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    /** dispatcher */
    protected final class_898 field_4676;
    /** textRenderer */
    private final class_327 field_27761;

    protected class_897(class_5617.class_5618 context) {
        this.field_4676 = context.method_32166();
        this.field_27761 = context.method_32171();
    }

    /** render: the label, when it has one */
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 consumers, int light) {
        if (method_3921(entity)) method_3926(entity, entity.method_5477(), matrices, consumers, light);
    }

    /** hasLabel: a custom name shown */
    protected boolean method_3921(T entity) { return entity.method_5807() && entity.method_16914(); }

    /** getTexture */
    public abstract class_2960 method_3931(T entity);

    /** renderLabelIfPresent: the text above its head, facing the camera */
    protected void method_3926(T entity, class_2561 text, class_4587 matrices, class_4597 consumers, int light) {
        if (field_4676.method_23168(entity) > 4096) return;
        matrices.method_22903();
        matrices.method_46416(0, entity.method_17682() + 0.5f, 0);
        matrices.method_22907(field_4676.method_24197());
        matrices.method_22905(-0.025f, -0.025f, 0.025f);
        String label = text.getString();
        // Drawn in a single pass; the game draws a faint see-through pass and then an opaque one
        // unless the entity sneaks.
        field_27761.method_27521(label, -field_27761.method_1727(label) / 2f, 0, -1, false, matrices.method_23760().method_23761(),
            consumers, class_327.class_6415.field_33993, 0x40000000, light);
        matrices.method_22909();
    }
}
