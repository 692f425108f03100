package com.zenlenix.customdynamicnpc.gui;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A GUI built in the node editor: panel settings plus a list of GuiNodes.
 *
 * toJson holds everything and is what the editor sends to the server and what GuiPresetManager
 * stores; toRuntimeJson is the layout that NpcGuiScreen shows to players.
 */
public class GuiPreset {
    /**
     * Compact output, because the editor sends toJson as a single packet string.
     */
    private static final Gson GSON = new Gson();

    /**
     * The id is fixed at construction and GuiPresetManager keys presets by it, so renaming changes
     * only the name and never moves the preset.
     */
    private final String id;
    private String name;
    private String description = "";
    private int width = 256;
    private int height = 180;
    /**
     * These defaults also fill in for stored JSON that lacks a color key; toRuntimeJson leaves a
     * color out only when it is "".
     */
    private String backgroundColor = "#1a1a2e";
    private String borderColor = "#533483";
    /**
     * Nodes render in list order, so later nodes draw on top; the getter hands out this same
     * mutable list.
     */
    private final List<GuiNode> nodes = new ArrayList<>();

    /**
     * The name starts out as the id until setName is called.
     */
    public GuiPreset(String id) {
        this.id = id;
        this.name = id;
    }

    /**
     * Duplicates are allowed and each copy renders; removeNode drops only the first entry that
     * equals the node.
     */
    public void addNode(GuiNode node) { nodes.add(node); }
    public void removeNode(GuiNode node) { nodes.remove(node); }

    // =========================================================================
    // Serialization
    // =========================================================================

    public String toJson() {
        return GSON.toJson(toJsonObject());
    }

    /**
     * Package-private so GuiPresetManager can put the object straight into its saved array, with
     * no printing and re-parsing.
     */
    JsonObject toJsonObject() {
        JsonObject root = new JsonObject();
        root.addProperty("id", id);
        root.addProperty("name", name);
        root.addProperty("description", description);
        root.addProperty("width", width);
        root.addProperty("height", height);
        root.addProperty("backgroundColor", backgroundColor);
        root.addProperty("borderColor", borderColor);
        root.add("nodes", nodesToJson());
        return root;
    }

    /**
     * Throws on malformed or empty text, like GuiLayout.fromJson.
     */
    public static GuiPreset fromJson(String json) {
        return fromJsonObject(GSON.fromJson(json, JsonObject.class));
    }

    static GuiPreset fromJsonObject(JsonObject root) {
        // The id key is required; a missing one throws here, because root.get returns null.
        GuiPreset preset = new GuiPreset(root.get("id").getAsString());
        // Every key but id is optional; a missing one keeps the constructor default, so the name
        // falls back to the id.
        if (root.has("name")) preset.name = root.get("name").getAsString();
        if (root.has("description")) preset.description = root.get("description").getAsString();
        if (root.has("width")) preset.width = root.get("width").getAsInt();
        if (root.has("height")) preset.height = root.get("height").getAsInt();
        if (root.has("backgroundColor")) preset.backgroundColor = root.get("backgroundColor").getAsString();
        if (root.has("borderColor")) preset.borderColor = root.get("borderColor").getAsString();
        if (root.has("nodes")) {
            // A nodes value that is not an array, or an entry that is not an object, throws and
            // fails the whole preset.
            for (JsonElement el : root.getAsJsonArray("nodes")) {
                preset.nodes.add(GuiNode.fromJson(el.getAsJsonObject()));
            }
        }
        return preset;
    }

    /**
     * The layout NpcGuiScreen.parseLayout reads. The title is the NPC's name, as in GuiLayout's
     * presets, and is left out when empty, so no title is drawn.
     */
    public String toRuntimeJson(String npcName) {
        JsonObject root = new JsonObject();
        if (npcName != null && !npcName.isEmpty()) root.addProperty("title", npcName);
        root.addProperty("width", width);
        root.addProperty("height", height);
        // Empty colors are left out, so the screen keeps its own default colors.
        if (!backgroundColor.isEmpty()) root.addProperty("backgroundColor", backgroundColor);
        if (!borderColor.isEmpty()) root.addProperty("borderColor", borderColor);
        // The node list is written under "elements" here and under "nodes" in toJson; each node
        // writes the same object in both.
        root.add("elements", nodesToJson());
        return GSON.toJson(root);
    }

    private JsonArray nodesToJson() {
        JsonArray arr = new JsonArray();
        for (GuiNode node : nodes) arr.add(node.toJson());
        return arr;
    }

    // =========================================================================
    // Getters/Setters
    // =========================================================================

    public String getId() { return id; }
    /**
     * The string setters store null as "", so the getters never return null.
     */
    public String getName() { return name; }
    public void setName(String name) { this.name = name != null ? name : ""; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description != null ? description : ""; }
    public int getWidth() { return width; }
    /**
     * Width and height are not checked; toRuntimeJson passes whatever is set.
     */
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public String getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(String color) { this.backgroundColor = color != null ? color : ""; }
    public String getBorderColor() { return borderColor; }
    public void setBorderColor(String color) { this.borderColor = color != null ? color : ""; }
    public List<GuiNode> getNodes() { return nodes; }
}
