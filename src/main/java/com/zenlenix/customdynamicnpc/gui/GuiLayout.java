/*
 * Builds a screen description from a title, size, background color and an ordered list of
 * elements, and converts it to and from JSON with Gson. The add and setter methods return the same
 * instance so layouts are built by chaining, as the two presets do; each add appends a GuiElement
 * tagged with a type string. toJson writes the layout fields and then each element in list order,
 * and fromJson reverses this, filling absent layout keys with the same defaults the fields start
 * with. Elements omit fields equal to their initial values when written, so reading restores them
 * from the GuiElement initializers.
 */
package com.zenlenix.customdynamicnpc.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A GUI layout definition that can be serialized to and from JSON.
 * Supports labels, buttons, separators, images and item displays.
 */
public class GuiLayout {
    /**
     * Pretty printing shapes only the toJson text; fromJson reads compact or indented input alike.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * These defaults are repeated as fallbacks in fromJson, so changing one means changing both.
     */
    private String title = "NPC";
    private int width = 256;
    private int height = 180;
    private String backgroundColor = "#1a1a2e";
    /**
     * Kept in insertion order; getElements returns this list itself, so callers can edit a layout
     * after building it.
     */
    private final List<GuiElement> elements = new ArrayList<>();

    public GuiLayout title(String title) {
        this.title = title;
        return this;
    }

    public GuiLayout size(int w, int h) {
        this.width = w;
        this.height = h;
        return this;
    }

    public GuiLayout background(String color) {
        this.backgroundColor = color;
        return this;
    }

    public GuiLayout addLabel(String text, int x, int y, String color) {
        // Width and height stay 0, so toJson leaves them out for labels.
        GuiElement el = new GuiElement("label");
        el.text = text;
        el.x = x;
        el.y = y;
        el.color = color;
        elements.add(el);
        return this;
    }

    public GuiLayout addButton(String text, int x, int y, int w, int h, String action, String payload) {
        GuiElement el = new GuiElement("button");
        el.text = text;
        el.x = x;
        el.y = y;
        el.width = w;
        el.height = h;
        el.action = action;
        el.payload = payload;
        elements.add(el);
        return this;
    }

    public GuiLayout addSeparator(int x, int y, int w) {
        GuiElement el = new GuiElement("separator");
        el.x = x;
        el.y = y;
        el.width = w;
        // Height is fixed at 1 and no text is set, so only position, width and height are written.
        el.height = 1;
        elements.add(el);
        return this;
    }

    public GuiLayout addImage(String textureId, int x, int y, int w, int h) {
        GuiElement el = new GuiElement("image");
        el.textureId = textureId;
        el.x = x;
        el.y = y;
        el.width = w;
        el.height = h;
        elements.add(el);
        return this;
    }

    public GuiLayout addItemDisplay(String itemId, int x, int y) {
        // Only position and item id are set; width and height stay 0 and are not written.
        GuiElement el = new GuiElement("item_display");
        el.itemId = itemId;
        el.x = x;
        el.y = y;
        elements.add(el);
        return this;
    }

    // =========================================================================
    // Serialization
    // =========================================================================

    public String toJson() {
        JsonObject root = new JsonObject();
        root.addProperty("title", title);
        root.addProperty("width", width);
        root.addProperty("height", height);
        root.addProperty("backgroundColor", backgroundColor);

        // Elements are written in list order, the same order fromJson rebuilds them in.
        JsonArray children = new JsonArray();
        for (GuiElement el : elements) {
            children.add(el.toJson());
        }
        root.add("elements", children);

        return GSON.toJson(root);
    }

    public static GuiLayout fromJson(String json) {
        // A missing layout key falls back to its default, but a key of the wrong JSON type makes
        // its getAs call throw, and malformed text fails in GSON.fromJson.
        JsonObject root = GSON.fromJson(json, JsonObject.class);
        GuiLayout layout = new GuiLayout();
        layout.title = root.has("title") ? root.get("title").getAsString() : "NPC";
        layout.width = root.has("width") ? root.get("width").getAsInt() : 256;
        layout.height = root.has("height") ? root.get("height").getAsInt() : 180;
        layout.backgroundColor = root.has("backgroundColor") ? root.get("backgroundColor").getAsString() : "#1a1a2e";

        if (root.has("elements")) {
            JsonArray arr = root.getAsJsonArray("elements");
            // Each entry must be a JSON object with a "type" member, since GuiElement.fromJson
            // reads it without a check.
            for (int i = 0; i < arr.size(); i++) {
                layout.elements.add(GuiElement.fromJson(arr.get(i).getAsJsonObject()));
            }
        }
        return layout;
    }

    // =========================================================================
    // Getters
    // =========================================================================

    public String getTitle() { return title; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public String getBackgroundColor() { return backgroundColor; }
    public List<GuiElement> getElements() { return elements; }

    // =========================================================================
    // GuiElement - a single UI element in the layout
    // =========================================================================

    public static class GuiElement {
        /**
         * Nothing here checks this string, so any value survives toJson and fromJson.
         */
        public String type; // "label", "button", "image", "separator", "item_display"
        public String text = "";
        public int x = 0, y = 0;
        public int width = 0, height = 0;
        public String color = "#ffffff";
        public String action = "";
        public String payload = "";
        public String textureId = "";
        public String itemId = "";
        /**
         * No add method sets scale, so it stays 1.0 unless assigned on the public field or read
         * from JSON.
         */
        public float scale = 1.0f;

        public GuiElement(String type) {
            this.type = type;
        }

        public JsonObject toJson() {
            JsonObject obj = new JsonObject();
            obj.addProperty("type", type);
            // Each optional field is written only when it differs from its initializer: a label
            // with color "#ffffff" produces just type, text, x and y; x and y are always written,
            // even at 0.
            if (!text.isEmpty()) obj.addProperty("text", text);
            obj.addProperty("x", x);
            obj.addProperty("y", y);
            // A zero or negative size is dropped too, so a width of -5 reads back as 0.
            if (width > 0) obj.addProperty("width", width);
            if (height > 0) obj.addProperty("height", height);
            if (!color.equals("#ffffff")) obj.addProperty("color", color);
            if (!action.isEmpty()) obj.addProperty("action", action);
            if (!payload.isEmpty()) obj.addProperty("payload", payload);
            if (!textureId.isEmpty()) obj.addProperty("textureId", textureId);
            if (!itemId.isEmpty()) obj.addProperty("itemId", itemId);
            if (scale != 1.0f) obj.addProperty("scale", scale);
            return obj;
        }

        public static GuiElement fromJson(JsonObject obj) {
            // type has no fallback: with the key missing, obj.get returns null and this line
            // throws.
            GuiElement el = new GuiElement(obj.get("type").getAsString());
            if (obj.has("text")) el.text = obj.get("text").getAsString();
            if (obj.has("x")) el.x = obj.get("x").getAsInt();
            if (obj.has("y")) el.y = obj.get("y").getAsInt();
            if (obj.has("width")) el.width = obj.get("width").getAsInt();
            if (obj.has("height")) el.height = obj.get("height").getAsInt();
            if (obj.has("color")) el.color = obj.get("color").getAsString();
            if (obj.has("action")) el.action = obj.get("action").getAsString();
            if (obj.has("payload")) el.payload = obj.get("payload").getAsString();
            if (obj.has("textureId")) el.textureId = obj.get("textureId").getAsString();
            if (obj.has("itemId")) el.itemId = obj.get("itemId").getAsString();
            if (obj.has("scale")) el.scale = obj.get("scale").getAsFloat();
            return el;
        }
    }

    // =========================================================================
    // Preset layouts
    // =========================================================================

    public static GuiLayout shopPreset(String npcName) {
        // The buy buttons carry item and price as a small JSON string in payload with action
        // "buy"; Close takes its action from NodeAction.CLOSE_GUI rather than a literal.
        return new GuiLayout()
                .title(npcName + "'s Shop")
                .size(280, 200)
                .background("#16213e")
                .addLabel("Welcome to " + npcName + "'s Shop!", 10, 10, "#e94560")
                .addSeparator(10, 28, 260)
                .addLabel("What would you like to buy?", 10, 35, "#ffffff")
                .addButton("Buy Diamond Sword", 10, 60, 120, 20, "buy", "{\"item\":\"diamond_sword\",\"price\":10}")
                .addButton("Buy Golden Apple", 10, 85, 120, 20, "buy", "{\"item\":\"golden_apple\",\"price\":5}")
                .addButton("Buy Ender Pearl", 10, 110, 120, 20, "buy", "{\"item\":\"ender_pearl\",\"price\":3}")
                .addSeparator(10, 140, 260)
                .addButton("Close", 100, 160, 80, 20, NodeAction.CLOSE_GUI, "");
    }

    public static GuiLayout dialoguePreset(String npcName, String message) {
        // Continue uses the literal action "continue", while Goodbye shares NodeAction.CLOSE_GUI
        // with the shop preset's Close button.
        return new GuiLayout()
                .title(npcName)
                .size(300, 150)
                .background("#0f3460")
                .addLabel(npcName, 10, 10, "#e94560")
                .addSeparator(10, 28, 280)
                .addLabel(message, 10, 40, "#ffffff")
                .addButton("Continue", 110, 110, 80, 20, "continue", "")
                .addButton("Goodbye", 200, 110, 80, 20, NodeAction.CLOSE_GUI, "");
    }
}
