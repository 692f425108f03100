// Plain stand-in for Fabric API: the world render event before the debug renderers.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    public static final Event<DebugRender> BEFORE_DEBUG_RENDER = new Event<>(listeners -> context -> {
        for (DebugRender l : listeners) l.beforeDebugRender(context);
    });

    private WorldRenderEvents() {}

    @FunctionalInterface
    public interface DebugRender {
        void beforeDebugRender(WorldRenderContext context);
    }
}
