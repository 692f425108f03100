/*
 * Sets up the server side of the mod once at load time. It registers the entity types and four
 * groups of packet receivers, adds the staff commands when commands are registered, and ties the
 * NPC, mob zone, GUI preset and Blockbench model managers to server events. Saved state is loaded
 * when the server starts and saved while it stops, and each server tick drives the NPC and zone
 * managers. Each joining player is sent the model manifest.
 */
package com.zenlenix.customdynamicnpc;

import com.zenlenix.customdynamicnpc.entity.ModEntities;
import com.zenlenix.customdynamicnpc.gui.GuiPresetManager;
import com.zenlenix.customdynamicnpc.model.BlockbenchModelManager;
import com.zenlenix.customdynamicnpc.net.NpcNetworking;
import com.zenlenix.customdynamicnpc.npc.NpcManager;
import com.zenlenix.customdynamicnpc.staff.NpcCommands;
import com.zenlenix.customdynamicnpc.zone.MobZoneManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server entry point: registers entities, packet receivers, commands and
 * lifecycle hooks for the NPC and mob zone managers.
 */
public class CustomDynamicNpc implements ModInitializer {

    public static final String MOD_ID  = "customdynamicnpc";
    /**
     * The client entry point logs through this same logger, so both sides share the mod id prefix.
     */
    public static final Logger LOGGER  = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("[CustomDynamicNPC] Initializing server-authoritative NPC system...");

        // ── Entity + network registration ────────────────────────────────────
        ModEntities.register();
        // Receivers are registered here at mod init, so they exist before any player connects.
        NpcNetworking.registerServerReceivers();
        NpcNetworking.registerUploadReceiver();
        NpcNetworking.registerPresetReceivers();
        NpcNetworking.registerZoneReceivers();

        // ── Staff commands ───────────────────────────────────────────────────
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                NpcCommands.register(dispatcher));

        // ── Server tick → NPC + zone managers ────────────────────────────────
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Every server tick ends with the NPC manager ticking, then the zone manager, always
            // in that order.
            NpcManager.getInstance().tick(server);
            MobZoneManager.getInstance().tick(server);
        });

        // ── Persist state on shutdown ─────────────────────────────────────────
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // NPC and zone state are handed the server for shutdown, while presets are saved with
            // saveAll, which takes no server.
            NpcManager.getInstance().shutdown(server);
            MobZoneManager.getInstance().shutdown(server);
            GuiPresetManager.getInstance().saveAll();
        });

        // ── Load persisted state when server starts ───────────────────────────
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // State loads only once the server has started, so the managers stay unloaded until
            // then.
            NpcManager.getInstance().load(server);
            MobZoneManager.getInstance().load(server);
            GuiPresetManager.getInstance().load(server);
            // The reload returns the number of models it loaded, which the next line logs.
            int models = BlockbenchModelManager.getInstance().reload(server);
            LOGGER.info("[CustomDynamicNPC] Loaded {} Blockbench models from world folder.", models);
        });

        // Send the model manifest to each joining player
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
            server.execute(() -> NpcNetworking.sendModelManifest(handler.method_32311())));

        LOGGER.info("[CustomDynamicNPC] Server NPC system ready.");
    }
}
