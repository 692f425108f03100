// Plain stand-in for Minecraft 1.20.1: VertexConsumerProvider (class_4597) and its Immediate (class_4598), a buffer for
// each layer; drawing a layer notes its vertex count (and the texture's size when it is a registered dynamic texture).
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    class class_4598 implements class_4597 {
        private final Map<class_1921, class_287> buffers = new LinkedHashMap<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) { return buffers.computeIfAbsent(layer, l -> new class_287()); }

        /** draw: every layer */
        public void method_22993() {
            for (class_1921 layer : new ArrayList<>(buffers.keySet())) method_22994(layer);
        }

        /** draw: one layer */
        public void method_22994(class_1921 layer) {
            class_287 buffer = buffers.remove(layer);
            if (buffer == null || buffer.vertexCount() == 0) return;
            class_310 client = class_310.method_1551();
            class_1044 texture = layer.texture() != null && client != null ? client.method_1531().method_4619(layer.texture()) : null;
            class_1011 image = texture instanceof class_1043 t ? t.method_4525() : null;
            // Nothing is drawn: this only records a line of text, where the game sends the
            // vertices to the GPU.
            class_287.drawn("layer " + layer + (image != null ? " (dynamic " + image.method_4307() + "x" + image.method_4323() + ")" : "")
                + ": " + buffer.vertexCount() + " vertices");
        }
    }
}
