package com.zenlenix.customdynamicnpc.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlenix.customdynamicnpc.CustomDynamicNpc;
import com.zenlenix.customdynamicnpc.entity.NpcEntity;
import com.zenlenix.customdynamicnpc.net.NpcNetworking;
import com.zenlenix.customdynamicnpc.npc.NpcState;
import com.zenlenix.customdynamicnpc.npc.ServerNpc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1707;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_274;
import net.minecraft.class_2960;
import net.minecraft.class_2995;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side manager for NPC GUI system.
 * Handles opening GUIs, GUI layout presets, tracking open GUIs and running their actions.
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

    /**
     * The preset's runtime layout for this NPC's name becomes its layout (a copy: later edits of
     * the preset need a new assignment); an empty id clears the layout. False for an unknown id.
     */
    public boolean setPresetLayout(ServerNpc npc, String presetId) {
        if (presetId.isEmpty()) {
            setGuiLayout(npc, "");
            return true;
        }
        GuiPreset preset = GuiPresetManager.getInstance().getPreset(presetId);
        if (preset == null) return false;
        setGuiLayout(npc, preset.toRuntimeJson(npc.getData().getName()));
        return true;
    }

    // ======== Actions ========

    /**
     * The action a GUI_EVENT asks for, or null when nothing is to run. The packet carries no
     * condition or asServer flag, so the action is looked up in the NPC's layouts (findActions):
     * one they do not hold is refused, so a client cannot make up actions, and the first match
     * whose condition holds is returned. close and text_input are not layout actions and pass.
     */
    public NodeAction actionToRun(class_3222 player, ServerNpc npc, String type, String data) {
        if (type.equals("close") || type.equals("text_input")) return new NodeAction(type, data);
        List<NodeAction> found = findActions(player, npc, type, data);
        if (found.isEmpty()) {
            CustomDynamicNpc.LOGGER.warn(
                    "[CustomDynamicNPC] {} sent GUI action '{}' ({}) that the GUI of '{}' does not have",
                    player.method_5477().getString(), type, data, npc.getData().getName());
        }
        for (NodeAction action : found) if (conditionHolds(player, npc, action)) return action;
        return null;
    }

    /**
     * Runs an action from actionToRun. read_config is left to NpcNetworking, which sends the file.
     * Data the action cannot use is reported to the player.
     */
    public void runAction(MinecraftServer server, class_3222 player, ServerNpc npc, NodeAction action) {
        String type = action.getType();
        String data = action.getData().trim();
        String name = npc.getData().getName();
        try {
            switch (type) {
                case "close" -> onGuiClosed(player);
                case "text_input" -> {
                    // "nodeId:value"; the node id has no colon, the value may.
                    String[] input = action.getData().split(":", 2);
                    CustomDynamicNpc.LOGGER.info("[CustomDynamicNPC] {} entered '{}' in '{}' of the GUI of '{}'",
                            player.method_5477().getString(), input.length > 1 ? input[1] : "", input[0], name);
                }
                case NodeAction.RUN_COMMAND -> server.method_3734().method_44252(
                        action.isAsServer() ? server.method_3739() : player.method_5671(), fillPlaceholders(player, data));
                case NodeAction.SEND_MESSAGE -> player.method_43496(class_2561.method_43470(colors(fillPlaceholders(player, data))));
                case NodeAction.CHANGE_STATE -> npc.setState(NpcState.fromString(data));
                case NodeAction.NPC_PLAY_ANIM -> npc.playAnimation(data);
                case NodeAction.PLAY_SOUND -> player.method_17356(class_3414.method_47908(new class_2960(data)),
                        class_3419.field_15250, 1.0f, 1.0f);
                case NodeAction.GIVE_ITEM, NodeAction.CONSUME_ITEM, NodeAction.CHECK_INVENTORY -> itemAction(player, type, data);
                case "buy" -> {
                    // {"item":id,"price":n}, paid in emeralds; nothing is taken for an unknown item.
                    JsonObject offer = JsonParser.parseString(data).getAsJsonObject();
                    String item = offer.get("item").getAsString();
                    String price = "emerald " + offer.get("price").getAsInt();
                    if (itemOf(item) == null || itemAction(player, NodeAction.CONSUME_ITEM, price)) {
                        itemAction(player, NodeAction.GIVE_ITEM, item);
                    }
                }
                case NodeAction.TELEPORT_PLAYER -> {
                    String[] xyz = data.split(",");
                    player.method_14251(player.method_51469(), Double.parseDouble(xyz[0].trim()),
                            Double.parseDouble(xyz[1].trim()), Double.parseDouble(xyz[2].trim()),
                            player.method_36454(), player.method_36455());
                }
                case NodeAction.SHOW_TITLE -> {
                    // The subtitle goes first: the client shows it with the next title.
                    String[] parts = colors(fillPlaceholders(player, data)).split("\\|\\|", 2);
                    if (parts.length > 1) player.field_13987.method_14364(new class_5903(class_2561.method_43470(parts[1].trim())));
                    player.field_13987.method_14364(new class_5904(class_2561.method_43470(parts[0].trim())));
                }
                case NodeAction.SET_SCORE -> {
                    int colon = data.lastIndexOf(':');
                    String objectiveName = data.substring(0, colon).trim();
                    int value = Integer.parseInt(data.substring(colon + 1).trim());
                    class_2995 scoreboard = server.method_3845();
                    class_266 objective = scoreboard.method_1170(objectiveName);
                    // A missing objective is made as a dummy one, as /scoreboard objectives add would.
                    if (objective == null) objective = scoreboard.method_1168(objectiveName, class_274.field_1468,
                            class_2561.method_43470(objectiveName), class_274.class_275.field_1472);
                    scoreboard.method_1180(player.method_5820(), objective).method_1128(value);
                }
                case NodeAction.OPEN_URL -> player.method_43496(class_2561.method_43470("§b" + data));
                case NodeAction.OPEN_PRESET, NodeAction.OPEN_DIALOGUE -> {
                    GuiPreset preset = GuiPresetManager.getInstance().getPreset(data);
                    if (preset == null) {
                        player.method_43496(class_2561.method_43470("§c[DNPC] §fGUI preset not found: §e" + data));
                        return;
                    }
                    openLayout(player, npc, preset.toRuntimeJson(name));
                }
                case NodeAction.OPEN_INVENTORY -> {
                    if (!data.equals("3x9") && !data.equals("6x9")) {
                        CustomDynamicNpc.LOGGER.info("[CustomDynamicNPC] Unknown inventory '{}' in the GUI of '{}'",
                                data, name);
                        return;
                    }
                    boolean large = data.equals("6x9");
                    player.method_17355(new class_747((syncId, inventory, p) -> large
                            ? class_1707.method_19251(syncId, inventory) : class_1707.method_19248(syncId, inventory),
                            class_2561.method_43470(name)));
                }
                default -> CustomDynamicNpc.LOGGER.info("[CustomDynamicNPC] GUI action '{}' ({}) of '{}' has no effect",
                        type, data, name);
            }
        } catch (RuntimeException e) {
            player.method_43496(class_2561.method_43470("§c[DNPC] §fInvalid data for " + type + ": §e" + data));
        }
    }

    /**
     * give_item, consume_item and check_inventory: "id count", the count 1 when left out. False when
     * the item is unknown or too few are there to consume.
     */
    private boolean itemAction(class_3222 player, String type, String data) {
        String[] parts = data.split("\\s+");
        class_1792 item = itemOf(parts[0]);
        int count = parts.length > 1 ? Math.max(1, Integer.parseInt(parts[1])) : 1;
        if (item == null) {
            player.method_43496(class_2561.method_43470("§c[DNPC] §fUnknown item: §e" + parts[0]));
            return false;
        }
        int have = countItem(player, item);
        String what = count + "x " + parts[0];
        switch (type) {
            case NodeAction.GIVE_ITEM -> player.method_7270(new class_1799(item, count));
            case NodeAction.CONSUME_ITEM -> {
                if (have < count) {
                    player.method_43496(class_2561.method_43470("§cYou need §f" + what + "§c (you have " + have + ")"));
                    return false;
                }
                int left = count;
                for (class_1799 stack : player.method_31548().field_7547) {
                    int taken = stack.method_7909() == item ? Math.min(left, stack.method_7947()) : 0;
                    stack.method_7934(taken);
                    left -= taken;
                }
            }
            default -> player.method_43496(class_2561.method_43470(have >= count
                    ? "§aYou have §f" + what : "§cYou don't have §f" + what + "§c (you have " + have + ")"));
        }
        return true;
    }

    /** The action's condition, as NodeAction describes them; none holds, an unreadable or unknown one fails. */
    private boolean conditionHolds(class_3222 player, ServerNpc npc, NodeAction action) {
        String value = action.getConditionValue().trim();
        try {
            switch (action.getCondition()) {
                case NodeAction.COND_NONE: return true;
                case NodeAction.COND_PERMISSION: return player.method_5687(Integer.parseInt(value));
                case NodeAction.COND_NPC_STATE: return npc.getCurrentState().name().equalsIgnoreCase(value);
                case NodeAction.COND_HAS_ITEM: {
                    // "id" or "id count"
                    String[] parts = value.split("\\s+");
                    class_1792 item = itemOf(parts[0]);
                    return item != null && countItem(player, item) >= (parts.length > 1 ? Integer.parseInt(parts[1]) : 1);
                }
                case NodeAction.COND_SCORE_GTE: {
                    // "objective:min"; a player without a score there fails.
                    int colon = value.lastIndexOf(':');
                    class_2995 scoreboard = player.field_13995.method_3845();
                    class_266 objective = scoreboard.method_1170(value.substring(0, colon).trim());
                    return objective != null && scoreboard.method_1183(player.method_5820(), objective)
                            && scoreboard.method_1180(player.method_5820(), objective).method_1126()
                                    >= Integer.parseInt(value.substring(colon + 1).trim());
                }
                default: return false;
            }
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The item of a "namespace:path" id (the namespace may be left out), or null when there is none. */
    private static class_1792 itemOf(String id) {
        class_2960 key = class_2960.method_12829(id);
        return key != null && class_7923.field_41178.method_10250(key) ? class_7923.field_41178.method_10223(key) : null;
    }

    /** How many of the item the 36 main slots hold, as NpcGuiScreen counts for has_item. */
    private static int countItem(class_3222 player, class_1792 item) {
        int count = 0;
        for (class_1799 stack : player.method_31548().field_7547) if (stack.method_7909() == item) count += stack.method_7947();
        return count;
    }

    /** The placeholders NpcGuiScreen fills in on the client, filled in here for text the server sends. */
    private static String fillPlaceholders(class_3222 player, String text) {
        if (!text.contains("{")) return text;
        long time = player.method_37908().method_8532();
        return text.replace("{player.name}", player.method_5477().getString())
                .replace("{player.level}", String.valueOf(player.field_7520))
                .replace("{player.health}", String.valueOf((int) player.method_6032()))
                .replace("{player.xp}", String.valueOf(player.field_7495))
                .replace("{world.time}", String.valueOf(time % 24000L))
                .replace("{world.day}", String.valueOf(time / 24000L));
    }

    /** &-codes (colours and formats) as §-codes. */
    private static String colors(String text) {
        return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }

    /**
     * The actions of type and data in the NPC's stored layout or the layout last sent to the player
     * for this NPC, with their condition and asServer flag: a GUI_EVENT carries neither. Besides
     * "actions" lists this finds GuiLayout's action/payload pairs and the give_item of an
     * item_display with giveItem ("id count"), which NpcGuiScreen sends the same way.
     */
    private List<NodeAction> findActions(class_3222 player, ServerNpc npc, String type, String data) {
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
