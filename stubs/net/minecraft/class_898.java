// Plain stand-in for Minecraft 1.20.1: EntityRenderDispatcher (class_898): the camera, and for each entity type the
// renderer registered through Fabric's EntityRendererRegistry (made on first use), or a plain one for the vanilla types.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

import org.joml.Quaternionf;

public class class_898 {
    /** camera */
    public final class_4184 field_4686 = new class_4184();
    private final class_310 client;
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();

    public class_898(class_310 client) { this.client = client; }

    /** getRenderer */
    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<? super T> method_3953(T entity) {
        class_897<?> renderer = renderers.get(entity.method_5864());
        if (renderer == null) {
            class_5617<?> factory = EntityRendererRegistry.get(entity.method_5864());
            class_5617.class_5618 context = new class_5617.class_5618(this, client.field_1772);
            // Types with no registered factory fall back to Plain here; the game has no such
            // fallback.
            renderer = factory != null ? factory.create(context) : new Plain(context);
            renderers.put(entity.method_5864(), renderer);
        }
        return (class_897<? super T>) renderer;
    }

    /** render: the entity's renderer, at (x, y, z) from the camera */
    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
                                                   class_4587 matrices, class_4597 consumers, int light) {
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        // Only the renderer draws here; the game's dispatcher also draws the shadow and fire.
        method_3953(entity).method_3936(entity, yaw, tickDelta, matrices, consumers, light);
        matrices.method_22909();
    }

    /** getSquaredDistanceToCamera */
    public double method_23168(class_1297 entity) {
        class_243 pos = field_4686.method_19326();
        return entity.method_5649(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    /** getRotation: the camera's */
    public Quaternionf method_24197() { return field_4686.method_23767(); }

    /** The plain renderer for vanilla types: a box of the entity's size with textures/entity/<path>.png, and its label. */
    private static final class Plain extends class_897<class_1297> {
        Plain(class_5617.class_5618 context) { super(context); }

        @Override
        public class_2960 method_3931(class_1297 entity) {
            class_2960 id = class_7923.field_41177.method_10221(entity.method_5864());
            return new class_2960(id.method_12836(), "textures/entity/" + id.method_12832() + ".png");
        }

        @Override
        public void method_3936(class_1297 entity, float yaw, float tickDelta, class_4587 matrices, class_4597 consumers, int light) {
            float w = entity.method_17681() * 16, h = entity.method_17682() * 16;
            new class_630(java.util.List.<float[]>of(new float[] {-w / 2, 0, -w / 2, w, h, w}), Map.of())
                .method_22699(matrices, consumers.getBuffer(class_1921.method_23578(method_3931(entity))), light, class_4608.field_21444, 1, 1, 1, 1);
            super.method_3936(entity, yaw, tickDelta, matrices, consumers, light);
        }
    }
}
