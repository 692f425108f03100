/*
 * Builds an NPC dialog screen on the client from a JSON layout string and reports what the player
 * does back to the server. On each setup call, parseLayout turns the JSON into GuiElementData
 * records. Buttons, text fields and give-item click targets become widgets, and every frame
 * renderElement draws the labels, panels, images, item slots and backgrounds itself. Button
 * actions other than close_gui, give-item clicks and, on close, each non-empty text field's value
 * plus a final close event all go out on NpcNetworking.GUI_EVENT. Each packet holds the NPC UUID
 * followed by two strings.
 */
package com.zenlenix.customdynamicnpc.client.gui;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenlenix.customdynamicnpc.net.NpcNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_746;
import net.minecraft.class_7923;

/**
 * Client-side dynamic GUI renderer for custom NPC dialogs.
 *
 * Renders a GUI layout described by JSON using Minecraft's native font,
 * edit boxes, and GUI rendering APIs.
 *
 * Supported element types:
 *   - label: rendered text at (x, y) with configurable color, scale, alignment
 *   - button: clickable button that runs the element's actions
 *   - text_input: editable text field whose value is sent to the server on close
 *   - item_display: renders an actual item stack with count, tooltip, and
 *     optional click-to-give
 *   - image: renders a texture from a resource location
 *   - panel: draws a colored rectangle with optional border and text
 *   - separator: draws a horizontal line
 *
 * Every element can have:
 *   - visibleIf: "always", "never", or "has_item:<id> [count]" conditions
 *     checked client-side against the player's current inventory
 *   - hoverColor / hoverBgColor: colors applied when the cursor hovers
 *   - borderRadius: rounded corner radius (approximated)
 *   - imageSrc: texture location for image elements
 *   - placeholder: greyed-out hint text for text_input fields
 *   - actions[]: list of actions run on button press; "close_gui" is handled
 *     locally, all others are sent to the server via network packets.
 *     Each action: {type, data, condition?, conditionValue?}
 *
 * Client-side evaluation:
 *   - {player.name}, {player.level}, {player.health}, etc. are substituted
 *     locally when the layout is parsed, so labels show player data without
 *     a round-trip.
 *   - visibleIf conditions are checked against the player's inventory
 *     locally, no network call needed.
 */
@Environment(EnvType.CLIENT)
public class NpcGuiScreen extends class_437 {

    /**
     * One shared parser instance, used only by parseLayout to read the layout string into a
     * JsonObject.
     */
    private static final Gson GSON = new Gson();

    private final int npcEntityId;
    private final UUID npcUuid;
    private final String npcName;
    /**
     * Raw layout text kept unchanged, so every setup call re-parses it from scratch.
     */
    private final String layoutJson;

    /**
     * Defaults used when the layout root omits width, height, backgroundColor or borderColor;
     * parseLayout overwrites them from the JSON.
     */
    private int layoutWidth = 256;
    private int layoutHeight = 180;
    private int bgColor = 0xFF1A1A2E;
    private int panelBorderColor = 0xFF533483;
    private String titleText = "";

    /**
     * Filled by parseLayout and read both by the setup pass, to create widgets, and by every
     * render pass, to draw elements; inputEntries pairs each created text field with its nodeId so
     * method_25419 can report the values.
     */
    private final List<GuiElementData> elements = new ArrayList<>();
    private final List<InputEntry> inputEntries = new ArrayList<>();

    /**
     * Top-left corner of the layout in screen coordinates; element x/y values are offsets from it,
     * recomputed on each setup call.
     */
    private int guiLeft;
    private int guiTop;

    /**
     * The screen title passed to the superclass is built from npcName; the layout's own title is
     * drawn separately in method_25394.
     */
    public NpcGuiScreen(int npcEntityId, UUID npcUuid, String npcName, String layoutJson) {
        super(class_2561.method_43470(npcName));
        this.npcEntityId = npcEntityId;
        this.npcUuid = npcUuid;
        this.npcName = npcName;
        this.layoutJson = layoutJson;
    }

    /**
     * Clears both lists, re-parses the layout, centers it, then creates one widget for each
     * visible button, text_input and give-item item_display. Without the clears, a second call
     * would add every element and input a second time.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        elements.clear();
        inputEntries.clear();
        parseLayout();

        // Centers the layout, e.g. a screen 480 wide with the default layoutWidth 256 gives
        // guiLeft = (480 - 256) / 2 = 112; a layout wider than the screen makes the offset
        // negative.
        guiLeft = (this.field_22789 - layoutWidth) / 2;
        guiTop = (this.field_22790 - layoutHeight) / 2;

        for (GuiElementData el : elements) {
            // Visibility is checked only here for widgets, so a widget exists or not based on the
            // inventory at setup time, while drawn elements are re-checked every frame.
            if (!isVisible(el)) continue;

            if ("button".equals(el.type)) {
                // The button's lambda captures this copy of the action list, and executeActions
                // runs the actions in order on each press.
                List<ActionData> buttonActions = new ArrayList<>(el.actions);
                class_4185 btn = class_4185.method_46430(
                        class_2561.method_43470(el.text),
                        button -> executeActions(buttonActions)
                ).method_46434(guiLeft + el.x, guiTop + el.y, el.width, el.height)
                 .method_46431();
                this.method_37063(btn);

            } else if ("text_input".equals(el.type)) {
                // The field sits 2 pixels in from the left and 1 from the top, and is 4 narrower
                // and 2 shorter than the element, so it fits inside the 1-pixel frame that
                // renderElement draws for text_input.
                class_342 input = new class_342(
                        this.field_22793,
                        guiLeft + el.x + 2, guiTop + el.y + 1,
                        el.width - 4, el.height - 2,
                        class_2561.method_43470("Input")
                );
                // Passes 256 to method_1880 so that input values have a fixed cap.
                input.method_1880(256);
                input.method_1858(false);
                // Hint text falls back from placeholder to the element text, then to "Type
                // here..." when both are empty.
                String ph = !el.placeholder.isEmpty() ? el.placeholder
                        : !el.text.isEmpty() ? el.text : "Type here...";
                input.method_47404(class_2561.method_43470(ph));
                input.method_1868(el.colorInt);
                this.method_37063(input);
                // Registering the field here is what lets method_25419 read its value when the
                // screen closes.
                inputEntries.add(new InputEntry(el.nodeId, input, el));

            } else if ("item_display".equals(el.type) && el.giveItem) {
                // Invisible click target for give_item
                String itemId = el.itemId;
                // The id and count are copied into locals so the click lambda sends the values
                // parsed at setup time.
                int count = el.itemCount;
                class_4185 itemBtn = class_4185.method_46430(
                        class_2561.method_43473(),
                        button -> {
                            // The give_item packet sends the NPC UUID, the string "give_item", and
                            // "itemId count", e.g. "minecraft:apple 3".
                            class_2540 buf = PacketByteBufs.create();
                            buf.method_10797(npcUuid);
                            buf.method_10814("give_item");
                            buf.method_10814(itemId + " " + count);
                            ClientPlayNetworking.send(NpcNetworking.GUI_EVENT, buf);
                        }
                ).method_46434(guiLeft + el.x, guiTop + el.y, el.width, el.height)
                 .method_46431();
                itemBtn.method_25350(0.0f);
                this.method_37063(itemBtn);
            }
        }
    }

    /**
     * Draws the frame and background, the optional title, then each visible element, and calls
     * super last so its drawing lands over the custom shapes.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(graphics);

        // The border color fills a rectangle 2 pixels larger on every side; the background drawn
        // next covers its middle and leaves a 2-pixel frame.
        graphics.method_25294(guiLeft - 2, guiTop - 2,
                guiLeft + layoutWidth + 2, guiTop + layoutHeight + 2,
                panelBorderColor);
        graphics.method_25294(guiLeft, guiTop,
                guiLeft + layoutWidth, guiTop + layoutHeight,
                bgColor);

        // The title is centered over the layout 14 pixels above its top edge, outside the frame.
        if (!titleText.isEmpty()) {
            graphics.method_25300(this.field_22793,
                    titleText,
                    guiLeft + layoutWidth / 2, guiTop - 14,
                    0xFFFFE066);
        }

        for (GuiElementData el : elements) {
            if (!isVisible(el)) continue;
            renderElement(graphics, el, mouseX, mouseY);
        }

        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Converts the element offset to screen coordinates, computes hover, draws by type and finally
     * shows the element tooltip; a hovered item_display returns early, so its item tooltip
     * replaces the element tooltip.
     */
    private void renderElement(class_332 graphics, GuiElementData el, int mouseX, int mouseY) {
        int x = guiLeft + el.x;
        int y = guiTop + el.y;

        // Hover uses half-open bounds: a cursor exactly at x + width is outside, so two adjacent
        // elements never both count as hovered.
        boolean isHovered = mouseX >= x && mouseX < x + el.width
                         && mouseY >= y && mouseY < y + el.height;

        switch (el.type) {
            case "label": {
                // A hoverColorInt of 0 means no hover color was given, because parseLayout stores
                // 0 for an empty hoverColor.
                int color = isHovered && el.hoverColorInt != 0 ? el.hoverColorInt : el.colorInt;
                if (el.scale != 1.0f) {
                    graphics.method_51448().method_22903();
                    graphics.method_51448().method_22905(el.scale, el.scale, 1.0f);
                    // Position is divided by the scale because the pushed pose scales everything
                    // drawn; e.g. x=100 at scale 2 gives sx=50, which lands back at 100 on screen.
                    int sx = (int)(x / el.scale);
                    int sy = (int)(y / el.scale);
                    // Apply alignment
                    if ("center".equals(el.alignment)) {
                        int tw = this.field_22793.method_1727(el.text);
                        int scaledW = (int)(el.width / el.scale);
                        // Centering works in scaled units, e.g. width 80 at scale 2 gives scaledW
                        // 40; a text width of 20 shifts sx by (40 - 20) / 2 = 10.
                        sx += (scaledW - tw) / 2;
                    } else if ("right".equals(el.alignment)) {
                        int tw = this.field_22793.method_1727(el.text);
                        int scaledW = (int)(el.width / el.scale);
                        sx += scaledW - tw;
                    }
                    graphics.method_51433(this.field_22793, el.text, sx, sy, color, true);
                    graphics.method_51448().method_22909();
                } else {
                    int tx = x;
                    if ("center".equals(el.alignment)) {
                        tx = x + (el.width - this.field_22793.method_1727(el.text)) / 2;
                    } else if ("right".equals(el.alignment)) {
                        tx = x + el.width - this.field_22793.method_1727(el.text);
                    }
                    graphics.method_51433(this.field_22793, el.text, tx, y, color, true);
                }
                break;
            }
            case "separator": {
                // Only a non-white color is used as given; the default white becomes grey
                // 0xFF555555, and the height is raised to at least 1 so a zero-height separator
                // still shows.
                int sepColor = el.colorInt != 0xFFFFFFFF ? el.colorInt : 0xFF555555;
                graphics.method_25294(x, y, x + el.width, y + Math.max(1, el.height), sepColor);
                break;
            }
            case "image": {
                // Render texture from resource location
                String src = !el.imageSrc.isEmpty() ? el.imageSrc : el.textureId;
                if (!src.isEmpty()) {
                    try {
                        // A source string that class_2960 rejects throws here and is caught, and
                        // the placeholder is drawn in place of the texture.
                        class_2960 texLoc = new class_2960(src);
                        graphics.method_25290(texLoc, x, y, 0.0f, 0.0f,
                                el.width, el.height, el.width, el.height);
                    } catch (Exception e) {
                        // Fallback: draw a placeholder box with text
                        renderImagePlaceholder(graphics, x, y, el.width, el.height);
                    }
                } else {
                    renderImagePlaceholder(graphics, x, y, el.width, el.height);
                }
                break;
            }
            case "item_display": {
                // The slot frame is drawn whether or not the id resolves, as a 1-pixel light edge
                // around a dark interior.
                class_1799 stack = resolveItemStack(el.itemId, el.itemCount);
                // Dark inset background
                graphics.method_25294(x, y, x + el.width, y + el.height, 0xFF8B8B8B);
                graphics.method_25294(x + 1, y + 1, x + el.width - 1, y + el.height - 1, 0xFF373737);

                if (!stack.method_7960()) {
                    // Center the 16x16 item in the slot
                    int ix = x + (el.width - 16) / 2;
                    int iy = y + (el.height - 16) / 2;
                    graphics.method_51427(stack, ix, iy);
                    // Render stack count
                    if (el.itemCount > 1) {
                        graphics.method_51431(this.field_22793, stack, ix, iy);
                    }
                    // Tooltip on hover replaces the element tooltip
                    if (el.giveItem && isHovered) {
                        graphics.method_51438(this.field_22793,
                                class_2561.method_43470("\u00a7aClick to receive \u00a7f" + el.itemCount + "x " + el.itemId),
                                mouseX, mouseY);
                        // Returning here skips the generic element tooltip at the end of the
                        // method, so only one tooltip shows.
                        return;
                    } else if (isHovered) {
                        graphics.method_51446(this.field_22793, stack, mouseX, mouseY);
                        return;
                    }
                } else {
                    // Show item ID as fallback text
                    String label = el.itemId.isEmpty() ? "?" : el.itemId;
                    // Strip namespace
                    if (label.contains(":")) {
                        label = label.substring(label.indexOf(':') + 1);
                    }
                    if (label.length() > 6) label = label.substring(0, 5) + "..";
                    graphics.method_51433(this.field_22793,
                            "\u00a77" + label,
                            x + 2, y + (el.height - 8) / 2, 0xFFAAAAAA, false);
                }
                break;
            }
            case "panel": {
                // A bgColorInt of 0 means unset and uses 0xFF222244; a set hoverBgColor overrides
                // it while hovered.
                int panelBg = el.bgColorInt != 0 ? el.bgColorInt : 0xFF222244;
                // Apply hover bg color
                if (isHovered && el.hoverBgColorInt != 0) panelBg = el.hoverBgColorInt;
                // Rounded corners approximation: draw inset rects
                if (el.borderRadius > 0) {
                    // The radius is capped at a quarter of the smaller side, e.g. borderRadius 10
                    // on a 60x20 panel gives min(10, min(15, 5)) = 5. Two overlapping rectangles
                    // then leave the r-by-r corners unfilled.
                    int r = Math.min(el.borderRadius, Math.min(el.width / 4, el.height / 4));
                    graphics.method_25294(x + r, y, x + el.width - r, y + el.height, panelBg);
                    graphics.method_25294(x, y + r, x + el.width, y + el.height - r, panelBg);
                    // Corner dots
                    graphics.method_25294(x + r, y, x + r + 1, y + r, panelBg);
                    graphics.method_25294(x + el.width - r - 1, y, x + el.width - r, y + r, panelBg);
                } else {
                    graphics.method_25294(x, y, x + el.width, y + el.height, panelBg);
                }
                // The border is drawn over the fill as four 1-pixel strips along the outer edge,
                // and only when borderColor was given.
                if (el.borderColorInt != 0) {
                    int bc = el.borderColorInt;
                    // Draw border as 1px lines
                    graphics.method_25294(x, y, x + el.width, y + 1, bc);
                    graphics.method_25294(x, y + el.height - 1, x + el.width, y + el.height, bc);
                    graphics.method_25294(x, y, x + 1, y + el.height, bc);
                    graphics.method_25294(x + el.width - 1, y, x + el.width, y + el.height, bc);
                }
                if (!el.text.isEmpty()) {
                    // Panel text is drawn at a fixed 4-pixel inset and ignores alignment and
                    // scale.
                    int tc = isHovered && el.hoverColorInt != 0 ? el.hoverColorInt : el.colorInt;
                    graphics.method_51433(this.field_22793, el.text, x + 4, y + 4, tc, true);
                }
                break;
            }
            case "text_input":
                // The edit box itself is added in method_25426()
                // Draw a themed background
                graphics.method_25294(x, y, x + el.width, y + el.height, 0xFFA0A0A0);
                graphics.method_25294(x + 1, y + 1, x + el.width - 1, y + el.height - 1, 0xFF000000);
                break;
            default:
                break;
        }

        // Element tooltip
        if (!el.tooltip.isEmpty() && isHovered) {
            // Reached for every type except a hovered, resolved item_display, which returned
            // above.
            graphics.method_51438(this.field_22793, class_2561.method_43470(el.tooltip), mouseX, mouseY);
        }
    }

    /**
     * Used both when an image has no source and when its source string is rejected.
     */
    private void renderImagePlaceholder(class_332 graphics, int x, int y, int w, int h) {
        graphics.method_25294(x, y, x + w, y + h, 0xFF333355);
        graphics.method_25300(this.field_22793, "\u00a77[img]", x + w / 2, y + h / 2 - 4, 0xFF888888);
    }

    /**
     * Turns an id into a stack of at least one item, e.g. a count of 0 still gives one. A null or
     * empty id, an id rejected by class_2960, or a lookup that returns class_1802.field_8162 all
     * yield class_1799.field_8037, and renderElement then draws the id text instead.
     */
    private class_1799 resolveItemStack(String itemId, int count) {
        if (itemId == null || itemId.isEmpty()) return class_1799.field_8037;
        try {
            class_2960 loc = new class_2960(itemId);
            class_1792 item = class_7923.field_41178.method_10223(loc);
            if (item == class_1802.field_8162) return class_1799.field_8037;
            return new class_1799(item, Math.max(1, count));
        } catch (Exception e) {
            return class_1799.field_8037;
        }
    }

    /**
     * Actions run in list order; a close_gui in the middle closes the screen, but the later
     * actions are still sent.
     */
    private void executeActions(List<ActionData> actions) {
        for (ActionData action : actions) {
            executeAction(action);
        }
    }

    /**
     * Only close_gui is handled locally; any other type, including an empty one, goes to the
     * server as a packet.
     */
    private void executeAction(ActionData action) {
        // For actions handleable client-side (close), handle directly
        switch (action.type) {
            case "close_gui":
                // Closing here goes through method_25419, so pending text inputs and the close
                // event are sent as well.
                this.method_25419();
                break;
            default:
                // Send to server for processing
                class_2540 buf = PacketByteBufs.create();
                buf.method_10797(npcUuid);
                buf.method_10814(action.type);
                buf.method_10814(action.data);
                ClientPlayNetworking.send(NpcNetworking.GUI_EVENT, buf);
                break;
        }
    }

    /**
     * Sends one text_input packet for each non-empty field, then a close packet with empty data,
     * and calls super only after all of them are sent.
     */
    @Override
    public void method_25419() {
        // Send all text input values on close
        for (InputEntry entry : inputEntries) {
            String value = entry.editBox.method_1882();
            // Empty fields are skipped, so the server gets no entry for an input the player left
            // blank.
            if (!value.isEmpty()) {
                class_2540 buf = PacketByteBufs.create();
                buf.method_10797(npcUuid);
                buf.method_10814("text_input");
                // Data is "nodeId:value", e.g. node "name" with value "Alex" sends "name:Alex"; an
                // element without a nodeId sends ":Alex".
                buf.method_10814(entry.nodeId + ":" + value);
                ClientPlayNetworking.send(NpcNetworking.GUI_EVENT, buf);
            }
        }

        // Notify server that GUI was closed
        class_2540 buf = PacketByteBufs.create();
        // The close packet uses the same three-part layout, with an empty data string, so it can
        // share the GUI_EVENT handler.
        buf.method_10797(npcUuid);
        buf.method_10814("close");
        buf.method_10814("");
        ClientPlayNetworking.send(NpcNetworking.GUI_EVENT, buf);

        super.method_25419();
    }

    /**
     * Returns false every time the superclass asks.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    // -- Layout parsing --

    private void parseLayout() {
        // Fills titleText, size, colors and the element list from layoutJson. Any exception, such
        // as malformed JSON, a non-object entry or a wrong value type, is caught and adds a red
        // error label at (10, 10). Elements parsed before the failure stay in the list.
        try {
            JsonObject root = GSON.fromJson(layoutJson, JsonObject.class);

            if (root.has("title")) titleText = root.get("title").getAsString();
            if (root.has("width")) layoutWidth = root.get("width").getAsInt();
            if (root.has("height")) layoutHeight = root.get("height").getAsInt();
            if (root.has("backgroundColor")) bgColor = parseColor(root.get("backgroundColor").getAsString());
            if (root.has("borderColor")) panelBorderColor = parseColor(root.get("borderColor").getAsString());

            if (root.has("elements")) {
                JsonArray arr = root.getAsJsonArray("elements");
                for (int i = 0; i < arr.size(); i++) {
                    JsonObject obj = arr.get(i).getAsJsonObject();
                    GuiElementData el = new GuiElementData();

                    // Missing keys fall back to defaults: type label, position 0,0, size 80x20,
                    // white text, left alignment, one item, visibleIf always.
                    el.type = obj.has("type") ? obj.get("type").getAsString() : "label";
                    el.text = obj.has("text") ? obj.get("text").getAsString() : "";
                    el.x = obj.has("x") ? obj.get("x").getAsInt() : 0;
                    el.y = obj.has("y") ? obj.get("y").getAsInt() : 0;
                    el.width = obj.has("width") ? obj.get("width").getAsInt() : 80;
                    el.height = obj.has("height") ? obj.get("height").getAsInt() : 20;
                    el.color = obj.has("color") ? obj.get("color").getAsString() : "#ffffff";
                    // The hex string and its ARGB int are both kept; rendering reads only the int
                    // forms.
                    el.colorInt = parseColor(el.color);
                    el.textureId = obj.has("textureId") ? obj.get("textureId").getAsString() : "";
                    el.itemId = obj.has("itemId") ? obj.get("itemId").getAsString() : "";
                    el.bgColor = obj.has("bgColor") ? obj.get("bgColor").getAsString() : "";
                    // An empty optional color is stored as 0, which renderElement treats as unset,
                    // instead of passing it to parseColor, which would return opaque white.
                    el.bgColorInt = el.bgColor.isEmpty() ? 0 : parseColor(el.bgColor);
                    el.borderColor = obj.has("borderColor") ? obj.get("borderColor").getAsString() : "";
                    el.borderColorInt = el.borderColor.isEmpty() ? 0 : parseColor(el.borderColor);
                    el.scale = obj.has("scale") ? obj.get("scale").getAsFloat() : 1.0f;
                    el.alignment = obj.has("alignment") ? obj.get("alignment").getAsString() : "left";
                    el.nodeId = obj.has("nodeId") ? obj.get("nodeId").getAsString() : "";
                    el.tooltip = obj.has("tooltip") ? obj.get("tooltip").getAsString() : "";
                    el.hoverColor = obj.has("hoverColor") ? obj.get("hoverColor").getAsString() : "";
                    el.hoverColorInt = el.hoverColor.isEmpty() ? 0 : parseColor(el.hoverColor);
                    el.hoverBgColor = obj.has("hoverBgColor") ? obj.get("hoverBgColor").getAsString() : "";
                    el.hoverBgColorInt = el.hoverBgColor.isEmpty() ? 0 : parseColor(el.hoverBgColor);
                    el.borderRadius = obj.has("borderRadius") ? obj.get("borderRadius").getAsInt() : 0;
                    el.opacity = obj.has("opacity") ? obj.get("opacity").getAsFloat() : 1.0f;
                    el.imageSrc = obj.has("imageSrc") ? obj.get("imageSrc").getAsString() : "";
                    el.placeholder = obj.has("placeholder") ? obj.get("placeholder").getAsString() : "";
                    el.itemCount = obj.has("itemCount") ? obj.get("itemCount").getAsInt() : 1;
                    el.giveItem = obj.has("giveItem") && obj.get("giveItem").getAsBoolean();
                    el.visibleIf = obj.has("visibleIf") ? obj.get("visibleIf").getAsString() : "always";

                    // Client-side variable substitution for text and tooltip
                    el.text = substituteClientVars(el.text);
                    // Tooltips get the same placeholder substitution as text on the line above,
                    // done once at parse time, so values do not update while the screen stays
                    // open.
                    el.tooltip = substituteClientVars(el.tooltip);

                    // Parse full actions array, or fall back to a single action/payload pair
                    if (obj.has("actions")) {
                        // A present actions array takes precedence, and the single action/payload
                        // keys are ignored for that element.
                        JsonArray actArr = obj.getAsJsonArray("actions");
                        for (JsonElement actEl : actArr) {
                            JsonObject actObj = actEl.getAsJsonObject();
                            ActionData ad = new ActionData();
                            ad.type = actObj.has("type") ? actObj.get("type").getAsString() : "";
                            ad.data = actObj.has("data") ? actObj.get("data").getAsString() : "";
                            ad.condition = actObj.has("condition") ? actObj.get("condition").getAsString() : "";
                            ad.conditionValue = actObj.has("conditionValue") ? actObj.get("conditionValue").getAsString() : "";
                            el.actions.add(ad);
                        }
                    } else {
                        // Without an actions array, one action is built from the action and
                        // payload keys, and only when action is non-empty.
                        String action = obj.has("action") ? obj.get("action").getAsString() : "";
                        String payload = obj.has("payload") ? obj.get("payload").getAsString() : "";
                        if (!action.isEmpty()) {
                            ActionData ad = new ActionData();
                            ad.type = action;
                            ad.data = payload;
                            el.actions.add(ad);
                        }
                    }

                    elements.add(el);
                }
            }
        } catch (Exception e) {
            // The error label keeps default width and height, so it is drawn left-aligned at scale
            // 1 in light red.
            GuiElementData errorEl = new GuiElementData();
            errorEl.type = "label";
            errorEl.text = "\u00a7cError parsing GUI layout";
            errorEl.x = 10;
            errorEl.y = 10;
            errorEl.colorInt = 0xFFFF5555;
            elements.add(errorEl);
        }
    }

    // -- Client-side visibility evaluation --
    private boolean isVisible(GuiElementData el) {
        // Empty, null or "always" (any case) shows the element, "never" hides it, and has_item
        // sums matching stacks in field_7547 of the player's inventory. Any other string shows the
        // element.
        String cond = el.visibleIf;
        if (cond == null || cond.isEmpty() || "always".equalsIgnoreCase(cond)) return true;
        if ("never".equalsIgnoreCase(cond)) return false;
        if (cond.startsWith("has_item:")) {
            String itemPart = cond.substring("has_item:".length());
            // The rest is split once on a space, e.g. "has_item:minecraft:diamond 3" gives id
            // "minecraft:diamond" and minimum 3; a missing or unparsable count means 1.
            String[] parts = itemPart.split(" ", 2);
            int minCount = parts.length > 1 ? safeParseInt(parts[1], 1) : 1;
            try {
                class_746 player = class_310.method_1551().field_1724;
                // Without a player, or with an id method_12829 rejects (returned as null), the
                // element is hidden instead of shown.
                if (player == null) return false;
                class_2960 loc = class_2960.method_12829(parts[0]);
                if (loc == null) return false;
                class_1792 wanted = class_7923.field_41178.method_10223(loc);
                int found = 0;
                // Counts are summed across all stacks in field_7547, so 2 diamonds in one slot and
                // 1 in another meet a minimum of 3.
                for (class_1799 stack : player.method_31548().field_7547) {
                    if (stack.method_7909().equals(wanted)) found += stack.method_7947();
                }
                return found >= minCount;
            } catch (Exception e) {
                return false;
            }
        }
        // Only the strings checked above are understood; anything else leaves the element visible.
        return true; // unknown conditions show the element
    }

    /**
     * Trims before parsing, and returns the fallback for null, empty or non-numeric input.
     */
    private static int safeParseInt(String s, int fallback) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return fallback; }
    }

    // -- Client-side variable substitution --
    private static String substituteClientVars(String text) {
        // Text without "{" or with no player present is returned unchanged, so placeholders stay
        // literal when no player exists at parse time.
        if (text == null || !text.contains("{")) return text;
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        if (player == null) return text;
        text = text.replace("{player.name}", player.method_5477().getString());
        text = text.replace("{player.level}", String.valueOf(player.field_7520));
        text = text.replace("{player.health}", String.valueOf((int)player.method_6032()));
        text = text.replace("{player.xp}", String.valueOf(player.field_7495));
        // Time of day and day number come from the same counter, e.g. 30000 gives world.time 6000
        // and world.day 1.
        text = text.replace("{world.time}", String.valueOf(player.method_37908().method_8532() % 24000L));
        text = text.replace("{world.day}", String.valueOf(player.method_37908().method_8532() / 24000L));
        return text;
    }

    /**
     * Accepts "#rgb", "rgb", "#rrggbb" or "rrggbb"; null, empty or non-hex input returns opaque
     * white 0xFFFFFFFF.
     */
    private static int parseColor(String color) {
        try {
            if (color == null || color.isEmpty()) return 0xFFFFFFFF;
            if (color.startsWith("#")) color = color.substring(1);
            // Three-digit shorthand doubles each digit, e.g. "#abc" becomes "aabbcc" and then
            // 0xFFAABBCC.
            if (color.length() == 3) {
                color = "" + color.charAt(0) + color.charAt(0)
                        + color.charAt(1) + color.charAt(1)
                        + color.charAt(2) + color.charAt(2);
            }
            int rgb = Integer.parseUnsignedInt(color, 16);
            // The top byte is always forced to FF, so an 8-digit value such as "80ff0000" still
            // comes out as 0xFFFF0000.
            return 0xFF000000 | rgb;
        } catch (NumberFormatException e) {
            return 0xFFFFFFFF;
        }
    }

    /**
     * Pairs a created text field with the nodeId that prefixes its value in the text_input packet.
     */
    private static class InputEntry {
        final String nodeId;
        final class_342 editBox;
        final GuiElementData element;

        InputEntry(String nodeId, class_342 editBox, GuiElementData element) {
            this.nodeId = nodeId;
            this.editBox = editBox;
            this.element = element;
        }
    }

    /**
     * One parsed layout element; the string colors are kept next to their parsed int forms, and an
     * int of 0 means "not set" for the optional colors.
     */
    private static class GuiElementData {
        String type = "label";
        String text = "";
        int x, y, width, height;
        String color = "#ffffff";
        int colorInt = 0xFFFFFFFF;
        String bgColor = "";
        int bgColorInt = 0;
        String borderColor = "";
        int borderColorInt = 0;
        float scale = 1.0f;
        String alignment = "left";
        String nodeId = "";
        String tooltip = "";
        String textureId = "";
        String itemId = "";
        final List<ActionData> actions = new ArrayList<>();
        String hoverColor = "";
        int hoverColorInt = 0;
        String hoverBgColor = "";
        int hoverBgColorInt = 0;
        int borderRadius = 0;
        float opacity = 1.0f;
        String imageSrc = "";
        String placeholder = "";
        int itemCount = 1;
        boolean giveItem = false;
        String visibleIf = "always";
    }

    /**
     * One parsed action; type and data are what executeAction sends to the server.
     */
    private static class ActionData {
        String type = "";
        String data = "";
        String condition = "";
        String conditionValue = "";
    }
}
