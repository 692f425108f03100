package com.zenlenix.customdynamicnpc.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlenix.customdynamicnpc.entity.NpcEntity;
import com.zenlenix.customdynamicnpc.net.NpcNetworking;
import com.zenlenix.customdynamicnpc.npc.ServerNpc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
     * The last layout sent to each player and its NPC, kept after close: a button's actions after
     * a close_gui still arrive, and an opened preset's actions are not in the NPC's stored layout.
     */
    private final Map<UUID, SentLayout> sentLayouts = new HashMap<>();

    private record SentLayout(UUID npcId, String json) {}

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
        openLayout(player, npc, guiJson);
    }

    /**
     * Sends a layout as this NPC's GUI (also used for presets opened from a GUI) and remembers it
     * for findActions.
     */
    public void openLayout(class_3222 player, ServerNpc npc, String guiJson) {
        NpcEntity entity = npc.getEntity();
        // No GUI is sent and no tracking entry is added while the NPC has no spawned entity.
        if (entity == null) return;

        // Send GUI data to client
        NpcNetworking.sendOpenGui(player, entity, guiJson);
        // The key is the player UUID, so each player tracks at most one open NPC GUI, and opening
        // another one replaces the entry.
        openGuis.put(player.method_5667(), npc.getId());
        sentLayouts.put(player.method_5667(), new SentLayout(npc.getId(), guiJson));
    }

    // ======== Actions ========

    /**
     * The actions of type and data in the NPC's stored layout or the layout last sent to the player
     * for this NPC, with their condition and asServer flag: a GUI_EVENT carries neither. Besides
     * "actions" lists this finds GuiLayout's action/payload pairs and the give_item of an
     * item_display with giveItem ("id count"), which NpcGuiScreen sends the same way.
     */
    public List<NodeAction> findActions(class_3222 player, ServerNpc npc, String type, String data) {
        List<NodeAction> found = new ArrayList<>();
        SentLayout sent = sentLayouts.get(player.method_5667());
        String stored = npc.getData().getGuiLayoutJson();
        for (String json : new String[]{stored, sent != null && sent.npcId().equals(npc.getId()) ? sent.json() : null}) {
            if (json == null || json.isEmpty()) continue;
            try {
                for (JsonElement e : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("elements")) {
                    JsonObject el = e.getAsJsonObject();
                    List<NodeAction> actions = new ArrayList<>();
                    if (el.has("actions")) {
                        for (JsonElement a : el.getAsJsonArray("actions")) actions.add(NodeAction.fromJson(a.getAsJsonObject()));
                    } else if (el.has("action")) {
                        actions.add(new NodeAction(el.get("action").getAsString(),
                                el.has("payload") ? el.get("payload").getAsString() : ""));
                    }
                    if (el.has("giveItem") && el.get("giveItem").getAsBoolean() && el.has("itemId")) {
                        actions.add(new NodeAction(NodeAction.GIVE_ITEM, el.get("itemId").getAsString() + " " +
                                (el.has("itemCount") ? el.get("itemCount").getAsInt() : 1)));
                    }
                    for (NodeAction a : actions) if (a.getType().equals(type) && a.getData().equals(data)) found.add(a);
                }
            } catch (RuntimeException ignored) {
                // A malformed or element-less layout holds no actions.
            }
        }
        return found;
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
