package com.zenlenix.customdynamicnpc.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A single element of a GuiPreset, as placed in the node editor.
 *
 * Types: label, button, panel, separator, text_input, image, item_display.
 *
 * toJson writes the element keys that NpcGuiScreen.parseLayout reads, so the same JSON is used in
 * the saved preset and in the runtime layout.
 */
public class GuiNode {

    private final String type;
    private String nodeId;
    private int x, y, width, height;
    private String text = "";
    private String tooltip = "";
    private String color = "#ffffff";
    private String bgColor = "";
    private String hoverColor = "";
    private String hoverBgColor = "";
    private String borderColor = "";
    private int borderRadius = 0;
    private float opacity = 1.0f;
    private String imageSrc = "";
    private String textureId = "";
    private String itemId = "";
    private int itemCount = 1;
    private boolean giveItem = false;
    private String placeholder = "";
    private String visibleIf = "always";
    private float scale = 1.0f;
    private String alignment = "left";
    private boolean shadow = true;
    /**
     * final, so getActions always returns this same list.
     */
    private final List<NodeAction> actions = new ArrayList<>();

    public GuiNode(String type) {
        this.type = type;
        // A text_input sends "nodeId:value" and the server splits on the first colon, so the
        // generated id must not contain one. Example: "button_3f9a2c1d".
        this.nodeId = type + "_" + UUID.randomUUID().toString().substring(0, 8);
        // A null type throws NullPointerException here. An unknown type gets the button size.
        switch (type) {
            case "label":        width = 80;  height = 10; break;
            case "panel":        width = 100; height = 60; break;
            case "separator":    width = 100; height = 2;  break;
            case "text_input":   width = 120; height = 20; break;
            case "image":        width = 32;  height = 32; break;
            // 18x18 is one inventory slot, which centers the 16x16 item.
            case "item_display": width = 18;  height = 18; break;
            default:             width = 80;  height = 20; break; // button
        }
    }

    // ======== Serialization ========

    JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("type", type);
        obj.addProperty("nodeId", nodeId);
        obj.addProperty("x", x);
        obj.addProperty("y", y);
        // The size is always written, because parseLayout reads a missing size as 80x20 rather
        // than this node's size.
        obj.addProperty("width", width);
        obj.addProperty("height", height);
        // Empty strings and default numbers are left out; the preview takes a present key as set,
        // and fromJson reads a missing key back as the same empty or default value.
        put(obj, "text", text);
        put(obj, "tooltip", tooltip);
        put(obj, "color", color);
        put(obj, "bgColor", bgColor);
        put(obj, "hoverColor", hoverColor);
        put(obj, "hoverBgColor", hoverBgColor);
        put(obj, "borderColor", borderColor);
        // Numbers and flags are written only when they differ from the default, e.g. shadow only
        // as false and giveItem only as true.
        if (borderRadius != 0) obj.addProperty("borderRadius", borderRadius);
        if (opacity != 1.0f) obj.addProperty("opacity", opacity);
        put(obj, "imageSrc", imageSrc);
        put(obj, "textureId", textureId);
        put(obj, "itemId", itemId);
        if (itemCount != 1) obj.addProperty("itemCount", itemCount);
        if (giveItem) obj.addProperty("giveItem", true);
        put(obj, "placeholder", placeholder);
        put(obj, "visibleIf", visibleIf);
        if (scale != 1.0f) obj.addProperty("scale", scale);
        put(obj, "alignment", alignment);
        if (!shadow) obj.addProperty("shadow", false);
        if (!actions.isEmpty()) {
            JsonArray arr = new JsonArray();
            for (NodeAction action : actions) arr.add(action.toJson());
            obj.add("actions", arr);
        }
        return obj;
    }

    static GuiNode fromJson(JsonObject obj) {
        // A missing type loads as a label, as in parseLayout; a missing size keeps the type's
        // default from the constructor.
        GuiNode node = new GuiNode(obj.has("type") ? obj.get("type").getAsString() : "label");
        // A loaded node keeps its saved id instead of the random one, so the id stays the same
        // across save and load.
        if (obj.has("nodeId")) node.nodeId = obj.get("nodeId").getAsString();
        // A malformed value such as "x":"left" makes getAsInt throw, and fromJson does not catch
        // it.
        if (obj.has("x")) node.x = obj.get("x").getAsInt();
        if (obj.has("y")) node.y = obj.get("y").getAsInt();
        if (obj.has("width")) node.width = obj.get("width").getAsInt();
        if (obj.has("height")) node.height = obj.get("height").getAsInt();
        node.text = get(obj, "text");
        node.tooltip = get(obj, "tooltip");
        node.color = get(obj, "color");
        node.bgColor = get(obj, "bgColor");
        node.hoverColor = get(obj, "hoverColor");
        node.hoverBgColor = get(obj, "hoverBgColor");
        node.borderColor = get(obj, "borderColor");
        if (obj.has("borderRadius")) node.borderRadius = obj.get("borderRadius").getAsInt();
        if (obj.has("opacity")) node.opacity = obj.get("opacity").getAsFloat();
        node.imageSrc = get(obj, "imageSrc");
        node.textureId = get(obj, "textureId");
        node.itemId = get(obj, "itemId");
        if (obj.has("itemCount")) node.itemCount = obj.get("itemCount").getAsInt();
        // A missing giveItem reads as false and a missing shadow as true, matching the values
        // toJson leaves out.
        node.giveItem = obj.has("giveItem") && obj.get("giveItem").getAsBoolean();
        node.placeholder = get(obj, "placeholder");
        node.visibleIf = get(obj, "visibleIf");
        if (obj.has("scale")) node.scale = obj.get("scale").getAsFloat();
        node.alignment = get(obj, "alignment");
        node.shadow = !obj.has("shadow") || obj.get("shadow").getAsBoolean();
        if (obj.has("actions")) {
            for (JsonElement el : obj.getAsJsonArray("actions")) {
                // Each action must be a JSON object, or getAsJsonObject throws.
                node.actions.add(NodeAction.fromJson(el.getAsJsonObject()));
            }
        }
        return node;
    }

    private static void put(JsonObject obj, String key, String value) {
        // A null value would throw here. The setters, through orEmpty, and fromJson, through get,
        // keep these fields non-null.
        if (!value.isEmpty()) obj.addProperty(key, value);
    }

    /**
     * A missing key reads as "", the value toJson leaves out. A JSON null makes getAsString throw.
     */
    private static String get(JsonObject obj, String key) {
        return obj.has(key) ? obj.get(key).getAsString() : "";
    }

    /**
     * Setters store null as "", so the string getters never return null.
     */
    private static String orEmpty(String s) {
        return s != null ? s : "";
    }

    // ======== Getters/Setters ========

    public String getType() { return type; }
    /**
     * There is no setter. The id changes only when a node is loaded from JSON.
     */
    public String getNodeId() { return nodeId; }
    public int getX() { return x; }
    public void setX(int x) { this.x = x; }
    public int getY() { return y; }
    public void setY(int y) { this.y = y; }
    public int getWidth() { return width; }
    /**
     * Not clamped, so a zero or negative size is stored and written as it is.
     */
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }

    public String getText() { return text; }
    public void setText(String text) { this.text = orEmpty(text); }
    public String getTooltip() { return tooltip; }
    public void setTooltip(String tooltip) { this.tooltip = orEmpty(tooltip); }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = orEmpty(color); }
    public String getBgColor() { return bgColor; }
    public void setBgColor(String bgColor) { this.bgColor = orEmpty(bgColor); }
    public String getHoverColor() { return hoverColor; }
    public void setHoverColor(String hoverColor) { this.hoverColor = orEmpty(hoverColor); }
    public String getHoverBgColor() { return hoverBgColor; }
    public void setHoverBgColor(String hoverBgColor) { this.hoverBgColor = orEmpty(hoverBgColor); }
    public String getBorderColor() { return borderColor; }
    public void setBorderColor(String borderColor) { this.borderColor = orEmpty(borderColor); }
    public int getBorderRadius() { return borderRadius; }
    public void setBorderRadius(int borderRadius) { this.borderRadius = borderRadius; }
    public float getOpacity() { return opacity; }
    public void setOpacity(float opacity) { this.opacity = opacity; }

    public String getImageSrc() { return imageSrc; }
    public void setImageSrc(String imageSrc) { this.imageSrc = orEmpty(imageSrc); }
    /**
     * There is no setter: the editor writes imageSrc, and textureId only comes in from JSON.
     */
    public String getTextureId() { return textureId; }
    public String getItemId() { return itemId; }
    public void setItemId(String itemId) { this.itemId = orEmpty(itemId); }
    public int getItemCount() { return itemCount; }
    public void setItemCount(int itemCount) { this.itemCount = itemCount; }
    public boolean isGiveItem() { return giveItem; }
    public void setGiveItem(boolean giveItem) { this.giveItem = giveItem; }
    public String getPlaceholder() { return placeholder; }
    public void setPlaceholder(String placeholder) { this.placeholder = orEmpty(placeholder); }

    public String getVisibleIf() { return visibleIf; }
    public void setVisibleIf(String visibleIf) { this.visibleIf = orEmpty(visibleIf); }
    public float getScale() { return scale; }
    public void setScale(float scale) { this.scale = scale; }
    public String getAlignment() { return alignment; }
    public void setAlignment(String alignment) { this.alignment = orEmpty(alignment); }
    public boolean isShadow() { return shadow; }

    /**
     * The live list: the editor replaces, removes and clears actions on it directly.
     */
    public List<NodeAction> getActions() { return actions; }
    public void addAction(NodeAction action) { actions.add(action); }
}
