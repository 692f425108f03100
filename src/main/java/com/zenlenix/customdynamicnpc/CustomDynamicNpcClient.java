/*
 * Sets up the client side of the mod. It binds a renderer to each of the two mod entity types,
 * registers client packet handling and the zone boundary renderer, and creates the client NPC
 * manager up front. Model sync then runs at the end of each client tick.
 */
package com.zenlenix.customdynamicnpc;

import com.zenlenix.customdynamicnpc.client.model.ClientModelSyncManager;
import com.zenlenix.customdynamicnpc.client.net.ClientPacketHandler;
import com.zenlenix.customdynamicnpc.client.render.ClientNpcManager;
import com.zenlenix.customdynamicnpc.client.render.HostileMobRenderer;
import com.zenlenix.customdynamicnpc.client.render.NpcEntityRenderer;
import com.zenlenix.customdynamicnpc.client.render.ZoneBoundaryRenderer;
import com.zenlenix.customdynamicnpc.entity.ModEntities;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

/**
 * Client entry point: registers renderers, client packet handling and
 * the model sync tick.
 */
@Environment(EnvType.CLIENT)
public class CustomDynamicNpcClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        CustomDynamicNpc.LOGGER.info("[CustomDynamicNPC] Initializing client renderer...");

        // Register entity renderers
        EntityRendererRegistry.register(ModEntities.NPC, NpcEntityRenderer::new);
        EntityRendererRegistry.register(ModEntities.HOSTILE_MOB, HostileMobRenderer::new);

        // Handlers are registered at client init, before the client connects to any server.
        ClientPacketHandler.register();

        // Initialize the client NPC manager
        ClientNpcManager.getInstance();

        ZoneBoundaryRenderer.register();
        // Tick model sync only while connected to a server
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // When method_1562 returns null, the sync manager is not ticked at all.
            if (client.method_1562() != null) {
                ClientModelSyncManager.getInstance().tick();
            }
        });

        CustomDynamicNpc.LOGGER.info("[CustomDynamicNPC] Client renderer ready.");
    }
}
