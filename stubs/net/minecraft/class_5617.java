// Plain stand-in for Minecraft 1.20.1: EntityRendererFactory (class_5617) and its Context (class_5618), which knows the
// player model layer's parts.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    class class_5618 {
        private final class_898 dispatcher;
        private final class_327 textRenderer;

        public class_5618(class_898 dispatcher, class_327 textRenderer) {
            this.dispatcher = dispatcher;
            this.textRenderer = textRenderer;
        }

        /** getRenderDispatcher */
        public class_898 method_32166() { return dispatcher; }

        /** getTextRenderer */
        public class_327 method_32171() { return textRenderer; }

        /** getPart */
        public class_630 method_32167(class_5601 layer) {
            // Only the player layer exists here; the game knows every layer.
            if (layer != class_5602.field_27577) throw new IllegalArgumentException("No model for layer " + layer);
            return class_591.parts();
        }
    }
}
