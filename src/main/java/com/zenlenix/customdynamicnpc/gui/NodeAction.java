package com.zenlenix.customdynamicnpc.gui;

import com.google.gson.JsonObject;

/**
 * A single action node in the GUI flow chart.
 *
 * Types:
 *   run_command  - execute a command (as the player, or as the server)
 *   close_gui    - close the GUI
 *   open_url     - open a URL in the player's browser
 *   send_message - send a formatted text message to the player
 *   play_sound   - play a sound at the player's location
 *   change_state - change the NPC's current state
 *   open_preset  - open another GUI preset
 *   give_item    - give item (minecraft:diamond 5)
 *   open_dialogue- open a dialogue tree for the NPC
 *   teleport_player - teleport player to x,y,z
 *   show_title   - show a title/subtitle to the player
 *   npc_anim     - make the NPC play an animation
 *   set_score    - set a scoreboard objective for the player
 *   read_config  - read a server config value
 *   open_inventory - open another inventory GUI
 *   consume_item - remove item from player inventory
 *   check_inventory - check if player has item
 *
 * Conditions:
 *   Each node can have an optional condition that must be true to execute:
 *   - has_permission: player needs permission level N
 *   - npc_state: NPC must be in state X
 *   - has_item: player needs item
 *   - score_gte: scoreboard objective >= N
 */
public class NodeAction {

    // Action types
    /**
     * The strings are written to and read from JSON as the "type" field, so renaming a value
     * breaks layouts saved earlier.
     */
    public static final String RUN_COMMAND    = "run_command";
    public static final String CLOSE_GUI      = "close_gui";
    public static final String OPEN_URL       = "open_url";
    public static final String SEND_MESSAGE   = "send_message";
    public static final String PLAY_SOUND     = "play_sound";
    public static final String CHANGE_STATE   = "change_state";
    public static final String OPEN_PRESET    = "open_preset";
    public static final String GIVE_ITEM      = "give_item";
    public static final String OPEN_DIALOGUE  = "open_dialogue";
    public static final String TELEPORT_PLAYER = "teleport_player";
    public static final String SHOW_TITLE     = "show_title";
    public static final String NPC_PLAY_ANIM  = "npc_anim";
    public static final String SET_SCORE      = "set_score";
    public static final String OPEN_INVENTORY = "open_inventory";
    public static final String CONSUME_ITEM   = "consume_item";
    public static final String CHECK_INVENTORY = "check_inventory";

    // Condition types
    /**
     * COND_NONE is the empty string, and an empty condition means no condition: toJson skips it
     * and hasCondition returns false.
     */
    public static final String COND_NONE       = "";
    public static final String COND_PERMISSION = "has_permission";
    public static final String COND_NPC_STATE  = "npc_state";
    public static final String COND_HAS_ITEM   = "has_item";
    public static final String COND_SCORE_GTE  = "score_gte";

    /**
     * type may hold any string, including ones not listed here, because fromJson copies the stored
     * value and the switch statements fall back to default branches for unknown types.
     */
    private String type;
    private String data;
    private boolean asServer;  // if true, run command as server (not player)

    // Condition (optional)
    private String condition = COND_NONE;   // condition type
    private String conditionValue = "";     // condition value (permission level, state name, item, etc.)

    /**
     * asServer defaults to false, so a command runs as the player unless asServer is set.
     */
    public NodeAction(String type, String data) {
        this(type, data, false);
    }

    public NodeAction(String type, String data, boolean asServer) {
        this.type = type;
        this.data = data;
        this.asServer = asServer;
    }

    // ======== Serialization ========

    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("type", type);
        obj.addProperty("data", data);
        // asServer is written only when true, and fromJson reads a missing key as false, so the
        // two stay in step.
        if (asServer) obj.addProperty("asServer", true);
        // Conditions (only write if non-empty)
        if (!condition.isEmpty()) {
            obj.addProperty("condition", condition);
            obj.addProperty("conditionValue", conditionValue);
        }
        return obj;
    }

    public static NodeAction fromJson(JsonObject obj) {
        // When "type" is missing the node loads as run_command with data "", not as an error. A
        // JSON null in any field makes getAsString throw.
        String type = obj.has("type") ? obj.get("type").getAsString() : RUN_COMMAND;
        String data = obj.has("data") ? obj.get("data").getAsString() : "";
        boolean asServer = obj.has("asServer") && obj.get("asServer").getAsBoolean();
        NodeAction action = new NodeAction(type, data, asServer);
        // Load conditions (optional)
        if (obj.has("condition")) {
            // These assignments do not pass through the setters, so the empty-string default holds
            // only when the key is missing.
            action.condition = obj.get("condition").getAsString();
        }
        if (obj.has("conditionValue")) {
            action.conditionValue = obj.get("conditionValue").getAsString();
        }
        return action;
    }

    // ======== Getters/Setters ========

    public String getType() { return type; }
    /**
     * setType and setData do not guard against null, but getDisplayName switches on type, and a
     * null type throws there.
     */
    public void setType(String type) { this.type = type; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public boolean isAsServer() { return asServer; }
    public void setAsServer(boolean asServer) { this.asServer = asServer; }

    public String getCondition() { return condition; }
    /**
     * A null condition is stored as "" so that hasCondition and toJson can call isEmpty without a
     * null check.
     */
    public void setCondition(String condition) { this.condition = condition != null ? condition : ""; }
    public String getConditionValue() { return conditionValue; }
    public void setConditionValue(String value) { this.conditionValue = value != null ? value : ""; }
    public boolean hasCondition() { return !condition.isEmpty(); }

    /**
     * Get display summary for the chart node title.
     */
    public String getDisplayName() {
        // The § codes are Minecraft formatting codes that set the colour of the rendered chart
        // title.
        String base;
        switch (type) {
            // Server-run commands get a different colour and icon so that they can be told apart
            // from player-run commands in the chart.
            case RUN_COMMAND:     base = (asServer ? "§c⚡ " : "§a▶ ") + data; break;
            case CLOSE_GUI:       base = "§7✖ Close GUI"; break;
            case OPEN_URL:        base = "§b🔗 " + data; break;
            case SEND_MESSAGE:    base = "§e💬 " + data; break;
            case PLAY_SOUND:      base = "§d🔊 " + data; break;
            case CHANGE_STATE:    base = "§6⚙ State → " + data; break;
            case OPEN_PRESET:     base = "§5📄 Open: " + data; break;
            case GIVE_ITEM:       base = "§6🎁 Give: " + data; break;
            case OPEN_DIALOGUE:   base = "§b💬 Dialogue: " + data; break;
            case NPC_PLAY_ANIM:   base = "§b🎬 Anim: " + data; break;
            case TELEPORT_PLAYER: base = "§e🚩 TP: " + data; break;
            case SHOW_TITLE:      base = "§f📋 Title: " + data; break;
            case SET_SCORE:       base = "§6🏆 Score: " + data; break;
            // "read_config" has no constant, so this literal has to match the entries in
            // ALL_TYPES, getTypeLabel and getDataHint.
            case "read_config":   base = "§3📄 Config: " + data; break;
            case OPEN_INVENTORY:  base = "§6📦 Inventory: " + data; break;
            case CONSUME_ITEM:    base = "§c🔥 Consume: " + data; break;
            case CHECK_INVENTORY: base = "§b🔍 Check: " + data; break;
            default:              base = type + ": " + data; break;
        }
        // Append condition indicator
        if (hasCondition()) {
            // Example: condition npc_state with value TALKING adds " §8[if npc_state=TALKING]".
            base += " §8[if " + condition + "=" + conditionValue + "]";
        }
        return base;
    }

    // All action types for the editor dropdown
    public static final String[] ALL_TYPES = {
        RUN_COMMAND, CLOSE_GUI, SEND_MESSAGE, CHANGE_STATE,
        PLAY_SOUND, OPEN_URL, OPEN_PRESET, GIVE_ITEM,
        OPEN_DIALOGUE, TELEPORT_PLAYER, SHOW_TITLE, NPC_PLAY_ANIM,
        SET_SCORE, "read_config", OPEN_INVENTORY, CONSUME_ITEM, CHECK_INVENTORY
    };

    // Item-related types for quick reference
    public static final String[] ITEM_TYPES = {
        GIVE_ITEM, CONSUME_ITEM, OPEN_INVENTORY, CHECK_INVENTORY,
        RUN_COMMAND, CLOSE_GUI, PLAY_SOUND, SEND_MESSAGE, CHANGE_STATE
    };

    // All button types for the editor dropdown
    public static final String[] BUTTON_TYPES = ALL_TYPES;

    /**
     * Unknown types return the raw type string, so a dropdown can still show them.
     */
    public static String getTypeLabel(String type) {
        switch (type) {
            case RUN_COMMAND:    return "Run Command";
            case CLOSE_GUI:      return "Close GUI";
            case SEND_MESSAGE:   return "Send Message";
            case CHANGE_STATE:   return "Change State";
            case PLAY_SOUND:     return "Play Sound";
            case OPEN_URL:       return "Open URL";
            case OPEN_PRESET:    return "Open Preset";
            case GIVE_ITEM:      return "Give Item";
            case OPEN_DIALOGUE:  return "Open Dialogue";
            case TELEPORT_PLAYER:return "Teleport Player";
            case SHOW_TITLE:     return "Show Title";
            case NPC_PLAY_ANIM:  return "NPC Play Anim";
            case SET_SCORE:      return "Set Scoreboard";
            // Must match the "read_config" literal that getDisplayName uses.
            case "read_config":      return "Read Server Config";
            case OPEN_INVENTORY:     return "Open Inventory";
            case CONSUME_ITEM:       return "Consume Item";
            case CHECK_INVENTORY:    return "Check Inventory";
            default:             return type;
        }
    }

    // All condition types for the editor dropdown
    public static final String[] ALL_CONDITIONS = {
        COND_NONE, COND_PERMISSION, COND_NPC_STATE, COND_HAS_ITEM, COND_SCORE_GTE
    };

    /**
     * Unknown conditions return the raw string unchanged.
     */
    public static String getConditionLabel(String cond) {
        switch (cond) {
            case COND_NONE:       return "No Condition";
            case COND_PERMISSION: return "Require Permission";
            case COND_NPC_STATE:  return "Require NPC State";
            case COND_HAS_ITEM:   return "Player Has Item";
            case COND_SCORE_GTE:  return "Score ≥ Value";
            default:              return cond;
        }
    }

    /**
     * Get the data hint for the value field based on action type.
     */
    public static String getDataHint(String type) {
        // These are placeholder hints that show the expected data format, for example "x,y,z" for
        // a teleport or "id count" for items.
        switch (type) {
            case RUN_COMMAND:     return "/give @p minecraft:diamond 1";
            case CLOSE_GUI:       return "(no data needed)";
            case SEND_MESSAGE:    return "&aHello {player.name}!";
            case CHANGE_STATE:    return "IDLE | TALKING | FOLLOWING";
            case PLAY_SOUND:      return "minecraft:entity.experience_orb.pickup";
            case OPEN_URL:        return "https://example.com";
            case OPEN_PRESET:     return "preset_id";
            case GIVE_ITEM:       return "minecraft:diamond 5";
            case OPEN_DIALOGUE:   return "dialogue_preset_id";
            case TELEPORT_PLAYER: return "100,64,200";
            // "||" separates the title from the subtitle in the hint.
            case SHOW_TITLE:      return "Welcome!||Hello {player.name}";
            case NPC_PLAY_ANIM:   return "idle | walk | attack";
            case SET_SCORE:       return "objective_name:10";
            case "read_config":       return "server.properties | ops.json | config/modid.json";
            case OPEN_INVENTORY:      return "3x9 | 6x9 | custom_inv_id";
            case CONSUME_ITEM:        return "minecraft:diamond 1";
            case CHECK_INVENTORY:     return "minecraft:diamond 4";
            default:              return "data...";
        }
    }

    /**
     * Get the value hint for the condition field based on condition type.
     */
    public static String getConditionValueHint(String cond) {
        switch (cond) {
            // The value is a permission level. The hint gives 0, 2 and 4 as examples.
            case COND_PERMISSION: return "2  (0=all, 2=op, 4=owner)";
            case COND_NPC_STATE:  return "IDLE | TALKING | FOLLOWING";
            case COND_HAS_ITEM:   return "minecraft:diamond";
            case COND_SCORE_GTE:  return "objective_name:5";
            default:              return "value...";
        }
    }
}
