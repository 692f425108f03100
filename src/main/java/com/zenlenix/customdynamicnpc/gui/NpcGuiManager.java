package com.zenlenix.customdynamicnpc.gui;

import com.zenlenix.customdynamicnpc.entity.NpcEntity;
import com.zenlenix.customdynamicnpc.net.NpcNetworking;
import com.zenlenix.customdynamicnpc.npc.ServerNpc;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;

/**
 * Server-side manager for NPC GUI system.
 * Handles opening GUIs, GUI layout presets, and tracking open GUIs.
 */
public class NpcGuiManager {

    /**
     * Eager singleton. One manager serves the whole server.
     */
    private static final NpcGuiManager INSTANCE = new NpcGuiManager();

    // Track which players have which NPC GUI open (for cleanup)
    private final Map<UUID, UUID> openGuis = new HashMap<>();

    /**
     * Private, so that getInstance is the only way to get the manager.
     */
    private NpcGuiManager() {}

    public static NpcGuiManager getInstance() {
        return INSTANCE;
    }

    // ======== Open GUI ========

    /**
     * Open the GUI for a player interacting with an NPC.
     * Uses the NPC's saved GUI layout, or a default dialogue preset.
     */
    public void openGui(class_3222 player, ServerNpc npc) {
        // An empty layout string is handled the same way as null: the default dialogue is used.
        String guiJson = npc.getData().getGuiLayoutJson();

        // If no custom GUI is set, generate default dialogue from NPC name
        if (guiJson == null || guiJson.isEmpty()) {
            GuiLayout defaultGui = GuiLayout.dialoguePreset(
                npc.getData().getName(),
                "Hello, traveler! How can I help you?"
            );
            // The default layout is built on each open and is not stored on the NPC.
            guiJson = defaultGui.toJson();
        }

        NpcEntity entity = npc.getEntity();
        // No GUI is sent and no tracking entry is added while the NPC has no spawned entity.
        if (entity == null) return;

        // Send GUI data to client
        NpcNetworking.sendOpenGui(player, entity, guiJson);
        // The key is the player UUID, so each player tracks at most one open NPC GUI, and opening
        // another one replaces the entry.
        openGuis.put(player.method_5667(), npc.getId());
    }

    /**
     * Set the GUI layout for an NPC.
     * The layout JSON will be sent to players when they interact with the NPC.
     */
    public void setGuiLayout(ServerNpc npc, String layoutJson) {
        // This only stores the layout. Players who already have the GUI open keep their old copy
        // until they open it again.
        npc.getData().setGuiLayoutJson(layoutJson);
    }

    /**
     * Set a shop-style GUI preset for an NPC.
     */
    public void setShopPreset(ServerNpc npc) {
        GuiLayout layout = GuiLayout.shopPreset(npc.getData().getName());
        npc.getData().setGuiLayoutJson(layout.toJson());
    }

    /**
     * Set a custom dialogue preset.
     */
    public void setDialoguePreset(ServerNpc npc, String message) {
        GuiLayout layout = GuiLayout.dialoguePreset(npc.getData().getName(), message);
        npc.getData().setGuiLayoutJson(layout.toJson());
    }

    // ======== GUI Closed ========

    public void onGuiClosed(class_3222 player) {
        // Removing the entry for a player with no open GUI does nothing.
        openGuis.remove(player.method_5667());
    }

    // ======== Query ========

    public UUID getOpenNpc(class_3222 player) {
        // Returns null when the player has no GUI being tracked.
        return openGuis.get(player.method_5667());
    }
}
