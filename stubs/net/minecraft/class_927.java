// Plain stand-in for Minecraft 1.20.1: MobEntityRenderer (class_927), with what LivingEntityRenderer does: the model,
// turned to the body's yaw and drawn with the entity's texture, then the label.
package net.minecraft;

/**
 * Draws a mob's model turned to its body yaw, then its label; the shadow radius is ignored here,
 * unlike Minecraft, which keeps it for the entity's shadow.
 */
public abstract class class_927<T extends class_1308, M extends class_583<T>> extends class_897<T> {
    /** model */
    protected M field_4737;

    public class_927(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        this.field_4737 = model;
    }

    @Override
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 consumers, int light) {
        method_4072(entity, yaw, tickDelta, matrices, consumers, light);
    }

    /** render */
    public void method_4072(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 consumers, int light) {
        matrices.method_22903();
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0f - entity.field_6283));
        matrices.method_22905(-1.0f, -1.0f, 1.0f);
        matrices.method_46416(0.0f, -1.501f, 0.0f);
        class_4588 vertices = consumers.getBuffer(field_4737.method_23500(method_3931(entity)));
        field_4737.method_2828(matrices, vertices, light, class_4608.field_21444, 1.0f, 1.0f, 1.0f, 1.0f);
        matrices.method_22909();
        super.method_3936(entity, yaw, tickDelta, matrices, consumers, light);
    }

    @Override
    protected boolean method_3921(T entity) { return method_4071(entity); }

    /** hasLabel */
    protected boolean method_4071(T entity) { return super.method_3921(entity); }
}
