/*
 * Provides a client-side visual editor for a GuiPreset, with a toolbar of buttons that add typed
 * GuiNode objects, a canvas where nodes are selected, dragged and resized on an 8-pixel grid, and
 * a tabbed properties panel. The panel's edit boxes and buttons are all created once in
 * method_25426, at overlapping positions, and showTab, setTabWidgets and applyNodeVisibility pick
 * which of them are visible. Each box's responder writes straight into the preset or into
 * selectedNode, so the screen keeps no draft copy. The Actions tab builds NodeAction entries from
 * shared builder state (type index, server flag, condition index, editingActionIndex), and offers
 * command suggestions drawn from GuiEditorData. Save sends the preset JSON over the network, and
 * Preview opens the nested PreviewScreen, which redraws a runtime JSON rendering of the preset on
 * every frame.
 */
package com.zenlenix.customdynamicnpc.client.gui.editor;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenlenix.customdynamicnpc.gui.GuiNode;
import com.zenlenix.customdynamicnpc.gui.GuiPreset;
import com.zenlenix.customdynamicnpc.gui.NodeAction;
import com.zenlenix.customdynamicnpc.net.NpcNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Visual node-based GUI editor screen.
 * Three-panel layout: toolbar (top), canvas (left), properties (right).
 * Tab-based properties panel: Preset / Style / Actions / Advanced.
 */
@Environment(EnvType.CLIENT)
public class GuiNodeEditorScreen extends class_437 {

    // ── Color constants ──
    private static final int BG = 0xFF0D0D1F;
    private static final int TOOLBAR_BG = 0xFF161636;
    private static final int CANVAS_BG = 0xFF1A1A2E;
    private static final int CANVAS_GRID = 0xFF222244;
    private static final int PROPS_BG = 0xFF121228;
    private static final int BORDER = 0xFF533483;
    private static final int HIGHLIGHT = 0xFF66D9EF;
    private static final int TEXT_W = 0xFFFFFFFF;
    private static final int TEXT_Y = 0xFFFFE066;
    private static final int TEXT_C = 0xFF66D9EF;
    private static final int TEXT_G = 0xFF66FF66;
    private static final int TEXT_R = 0xFFFF6666;
    private static final int TEXT_DIM = 0xFF666688;
    private static final int TEXT_GRAY = 0xFFAAAAAA;
    private static final int NODE_BTN = 0xFF1E3A5F;
    private static final int NODE_PANEL = 0xFF222244;
    /**
     * Fill color of the 4x4 square drawn inside a selected node's bottom-right corner; the click
     * area for resizing is wider, from 6 pixels inside to 2 pixels outside that corner.
     */
    private static final int RESIZE_HANDLE = 0xFFDA77F2;
    private static final int TAB_ACTIVE = 0xFF2A2A5E;
    private static final int TAB_INACTIVE = 0xFF161636;
    private static final int TAB_HOVER = 0xFF1E1E4A;
    private static final int CARD_BG = 0xFF1A1A3E;
    private static final int CARD_BORDER = 0xFF333366;
    private static final int CARD_HOVER = 0xFF252555;

    // ── Layout constants ──
    private static final int TOOLBAR_H = 28;
    /**
     * Fixed width of the right-hand properties panel; the canvas takes the remaining width, and
     * each of the four tabs is 280 / 4 = 70 pixels wide.
     */
    private static final int PROPS_W = 280;
    /**
     * Height of the tab strip; a click anywhere in this strip inside the panel is treated as a tab
     * switch before any other hit test.
     */
    private static final int TAB_H = 22;
    private static final int PAD = 6;
    /**
     * Space reserved for the section label under the tab strip; contentTop adds it to place the
     * first widget row.
     */
    private static final int LABEL_H = 14;

    // ── Tab IDs ──
    private static final int TAB_PRESET = 0;
    private static final int TAB_STYLE = 1;
    private static final int TAB_ACTIONS = 2;
    private static final int TAB_ADVANCED = 3;
    /**
     * Array order must match the TAB_ ids, because both renderTabBar and the click handler use the
     * array index directly as the tab id.
     */
    private static final String[] TAB_NAMES = {"Preset", "Style", "Actions", "Adv."};

    /**
     * Screen restored by method_25419 when the editor is left.
     */
    private final class_437 parentScreen;
    private final GuiPreset preset;
    /**
     * Survives re-layout because method_25426 calls showTab(activeTab) rather than resetting it.
     */
    private int activeTab = TAB_PRESET;

    /**
     * Canvas and panel geometry, recomputed from field_22789 and field_22790 each time
     * method_25426 runs; render and hit testing both read these values.
     */
    private int canvasLeft, canvasTop, canvasW, canvasH;
    private int propsLeft, propsTop;

    /**
     * Null means nothing is selected; every node-field responder checks this before writing, and
     * setTabWidgets hides node fields while it is null.
     */
    private GuiNode selectedNode = null;
    private boolean dragging = false;
    /**
     * Distance from the selected node's top-left corner to the pressed point, kept so that
     * dragging moves the node without snapping its corner to the cursor.
     */
    private int dragOffsetX, dragOffsetY;
    /**
     * Set only by a press on the resize handle; a press sets either this or dragging, never both,
     * and release clears both.
     */
    private boolean resizing = false;

    /**
     * Canvas-relative position of the preset's top-left corner; centred in method_25426, then
     * changed by middle-button drags and vertical scrolling.
     */
    private int viewOffsetX = 0;
    private int viewOffsetY = 0;

    // ── Preset property fields ──
    private class_342 presetNameBox;
    private class_342 presetWidthBox, presetHeightBox;
    private class_342 presetBgColorBox, presetBorderColorBox;

    // ── Node property fields ──
    private class_342 propText;
    private class_342 propWidth, propHeight;
    private class_342 propTooltip;
    private class_342 propColor, propBgColor;
    private class_342 propHoverColor, propHoverBgColor;
    private class_342 propBorderColor, propBorderRadius;
    private class_342 propOpacity;
    private class_342 propImageSrc;
    private class_342 propItemCount;
    private class_4185 propGiveItemBtn;
    private class_342 propPlaceholder;

    // ── Action builder fields ──
    private int editingActionIndex = -1;
    /**
     * Index into currentActionTypes; most readers take it modulo the array length so it stays in
     * range after the list is swapped.
     */
    private int actionTypeIndex = 0;
    /**
     * Value passed as the third NodeAction constructor argument; its toggle is only shown for
     * run_command actions.
     */
    private boolean actionAsServer = false;
    private class_342 actionDataBox;
    /**
     * Index into NodeAction.ALL_CONDITIONS; an empty string entry there means the action gets no
     * condition.
     */
    private int conditionTypeIndex = 0;
    private class_342 conditionValueBox;
    private class_4185 actionTypeBtn;
    private class_4185 actionServerBtn;
    private class_4185 conditionTypeBtn;
    private class_4185 addActionBtn;
    private class_4185 removeActionBtn;
    private class_4185 clearActionsBtn;
    /**
     * Starts as NodeAction.ALL_TYPES and is replaced by ITEM_TYPES for item_display nodes and
     * BUTTON_TYPES for any other node once a node is selected.
     */
    private String[] currentActionTypes = NodeAction.ALL_TYPES;

    // ── Advanced properties ──
    private class_342 propVisibleIf;
    private class_342 propScale;
    private class_342 propAlignment;

    /**
     * Filled by onActionDataChanged; the popup draws and accepts clicks on at most the first 10
     * entries.
     */
    private List<String> suggestions = new ArrayList<>();
    /**
     * Row highlighted by keyboard cycling; -1 means no row is highlighted, so key code 257 does
     * nothing to the popup.
     */
    private int suggestIndex = -1;
    private boolean showSuggestions = false;
    /**
     * Index of the first action card shown; method_25401 keeps it between 0 and count - 1.
     */
    private int actionListScroll = 0;

    // ══════════════════════════════════════════════════════════
    //  CONSTRUCTOR + INIT
    // ══════════════════════════════════════════════════════════

    public GuiNodeEditorScreen(class_437 parent, GuiPreset preset) {
        // The title text is built once from the preset name; renaming the preset in the Preset tab
        // does not change it.
        super(class_2561.method_43470("GUI Editor: " + preset.getName()));
        this.parentScreen = parent;
        this.preset = preset;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Sends a REQUEST_COMMANDS packet with an empty body each time this method runs; the
        // command suggestions used by the action builder are read from GuiEditorData.
        class_2540 buf = PacketByteBufs.create();
        ClientPlayNetworking.send(NpcNetworking.REQUEST_COMMANDS, buf);

        canvasLeft = 0; canvasTop = TOOLBAR_H;
        // Example: with field_22789 = 854 and field_22790 = 480, the canvas is 574 x 452 and the
        // panel starts at x = 574.
        canvasW = field_22789 - PROPS_W; canvasH = field_22790 - TOOLBAR_H;
        propsLeft = field_22789 - PROPS_W; propsTop = TOOLBAR_H;

        // Centres the preset on the canvas: a 300 x 200 preset on a 574 x 452 canvas gives offsets
        // 137 and 126; a preset larger than the canvas gives a negative offset.
        viewOffsetX = (canvasW - preset.getWidth()) / 2;
        viewOffsetY = (canvasH - preset.getHeight()) / 2;

        // Order matters: showTab goes through setTabWidgets, which reads every widget field, so it
        // can only run after buildAllTabs has created them all.
        buildToolbar();
        buildAllTabs();
        showTab(activeTab);
    }

    private void buildToolbar() {
        // Node adders are laid out left to right, each step adding the button width plus a 2-pixel
        // gap.
        int x = PAD, y = 4, btnH = 20;

        // Left: NODE ADDERS
        this.method_37063(class_4185.method_46430(class_2561.method_43470("§b+ Label"),
                b -> addNode("label")).method_46434(x, y, 54, btnH).method_46431());
        x += 56;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("§a+ Button"),
                b -> addNode("button")).method_46434(x, y, 60, btnH).method_46431());
        x += 62;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("§d+ Panel"),
                b -> addNode("panel")).method_46434(x, y, 56, btnH).method_46431());
        x += 58;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("§7+ Sep"),
                b -> addNode("separator")).method_46434(x, y, 42, btnH).method_46431());
        x += 44;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("§e+ Input"),
                b -> addNode("text_input")).method_46434(x, y, 54, btnH).method_46431());
        x += 56;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("§f+ Img"),
                b -> addNode("image")).method_46434(x, y, 44, btnH).method_46431());
        x += 46;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("§6+ Item"),
                b -> addNode("item_display")).method_46434(x, y, 50, btnH).method_46431());

        // Right: ACTIONS
        int rx = field_22789 - PAD;
        // Right-hand buttons are placed right to left from field_22789 - PAD: Back at W - 56, Save
        // at W - 110 and Preview at W - 172, with 4-pixel gaps.
        rx -= 50;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("§7← Back"),
                b -> method_25419()).method_46434(rx, y, 50, btnH).method_46431());
        rx -= 54;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("§aSave"),
                b -> savePreset()).method_46434(rx, y, 50, btnH).method_46431());
        rx -= 62;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("§bPreview"),
                b -> previewPreset()).method_46434(rx, y, 58, btnH).method_46431());
    }

    /**
     * With TOOLBAR_H = 28 this is 28 + 22 + 14 + 4 = 68; renderPanelContent and the action-card
     * hit test both measure their offsets from this value.
     */
    private int contentTop() {
        // y after tab bar + section label
        return propsTop + TAB_H + LABEL_H + 4;
    }

    // ══════════════════════════════════════════════════════════
    //  BUILD ALL TAB WIDGETS UPFRONT
    // ══════════════════════════════════════════════════════════

    private void buildAllTabs() {
        // Every tab uses the same left edge and a content width of 280 - 12 = 268 pixels.
        int px = propsLeft + PAD;
        int ct = contentTop();
        int pw = PROPS_W - PAD * 2;

        // All four groups start at the same y, so their widgets overlap on screen; only one group
        // may be visible at a time, which showTab ensures by hiding all before showing one.
        buildTabPreset(px, ct, pw);
        buildTabStyle(px, ct, pw);
        buildTabActions(px, ct, pw);
        buildTabAdvanced(px, ct, pw);
    }

    /**
     * Holds the preset's own fields followed by the common node fields (text, width, height,
     * tooltip), which are only shown while a node is selected.
     */
    private void buildTabPreset(int px, int startY, int pw) {
        int y = startY;

        // Name
        presetNameBox = mkEdit(px, y, pw, "Preset name...", 32,
                s -> preset.setName(s));
        presetNameBox.method_1852(preset.getName());
        y += 20;

        // Width + Height side by side
        int half = (pw - 6) / 2;
        // A parse failure, such as an empty box while the user retypes, is swallowed, so the
        // preset keeps its last valid size; the 4-character limit caps input at 9999.
        presetWidthBox = mkEdit(px, y, half, "Width", 4,
                s -> { try { preset.setWidth(Integer.parseInt(s)); } catch (Exception ignored) {} });
        presetWidthBox.method_1852(String.valueOf(preset.getWidth()));

        presetHeightBox = mkEdit(px + half + 6, y, half, "Height", 4,
                s -> { try { preset.setHeight(Integer.parseInt(s)); } catch (Exception ignored) {} });
        presetHeightBox.method_1852(String.valueOf(preset.getHeight()));
        y += 20;

        // Colors
        presetBgColorBox = mkEdit(px, y, half, "#bg color", 9,
                s -> preset.setBackgroundColor(s));
        presetBgColorBox.method_1852(preset.getBackgroundColor());

        presetBorderColorBox = mkEdit(px + half + 6, y, half, "#border", 9,
                s -> preset.setBorderColor(s));
        presetBorderColorBox.method_1852(preset.getBorderColor());
        // The node fields start 70 pixels below contentTop; renderPanelContent draws the selected
        // node's type and id header at contentTop + 68, in this gap.
        y += 30; // extra gap for separation

        // Node properties (common fields for any node)
        propText = mkEdit(px, y, pw, "Text content...", 256,
                s -> { if (selectedNode != null) selectedNode.setText(s); });
        y += 20;

        // W + H side by side
        int third = (pw - 12) / 3;
        propWidth = mkEdit(px, y, third, "W", 4,
                s -> { if (selectedNode != null) { try { selectedNode.setWidth(Integer.parseInt(s)); } catch (Exception ignored) {} } });
        propHeight = mkEdit(px + third + 6, y, third, "H", 4,
                s -> { if (selectedNode != null) { try { selectedNode.setHeight(Integer.parseInt(s)); } catch (Exception ignored) {} } });
        propTooltip = mkEdit(px + (third + 6) * 2, y, third, "tooltip", 128,
                s -> { if (selectedNode != null) selectedNode.setTooltip(s); });
    }

    private void buildTabStyle(int px, int startY, int pw) {
        int y = startY;
        int half = (pw - 6) / 2;

        // Row 1: text color + bg color
        propColor = mkEdit(px, y, half, "#text color", 9,
                s -> { if (selectedNode != null) selectedNode.setColor(s); });
        propBgColor = mkEdit(px + half + 6, y, half, "#bg color", 9,
                s -> { if (selectedNode != null) selectedNode.setBgColor(s); });
        y += 20;

        // Row 2: hover color + hover bg
        propHoverColor = mkEdit(px, y, half, "#hover text", 9,
                s -> { if (selectedNode != null) selectedNode.setHoverColor(s); });
        propHoverBgColor = mkEdit(px + half + 6, y, half, "#hover bg", 9,
                s -> { if (selectedNode != null) selectedNode.setHoverBgColor(s); });
        y += 20;

        // Row 3: border + radius + opacity
        propBorderColor = mkEdit(px, y, half, "#border", 9,
                s -> { if (selectedNode != null) selectedNode.setBorderColor(s); });
        // Splits the right half for radius and opacity: (131 - 6) / 2 = 62 pixels each, at px +
        // 137 and px + 205.
        int qW = (half - 6) / 2;
        propBorderRadius = mkEdit(px + half + 6, y, qW, "rad", 3,
                s -> { if (selectedNode != null) { try { selectedNode.setBorderRadius(Integer.parseInt(s)); } catch (Exception ignored) {} } });
        propOpacity = mkEdit(px + half + 6 + qW + 6, y, qW, "op 1.0", 4,
                s -> { if (selectedNode != null) { try { selectedNode.setOpacity(Float.parseFloat(s)); } catch (Exception ignored) {} } });
        y += 26;

        // Image / item
        propImageSrc = mkEdit(px, y, pw, "image: minecraft:textures/... | item: minecraft:diamond", 256,
                s -> { if (selectedNode != null) {
                    // Any type other than image writes the item id, so the routing here relies on
                    // the box being hidden for non-item nodes.
                    if (selectedNode.getType().equals("image")) selectedNode.setImageSrc(s);
                    else selectedNode.setItemId(s);
                } });
        y += 22;

        // Item count + give item toggle
        propItemCount = mkEdit(px, y, 50, "qty", 3,
                s -> { if (selectedNode != null) { try { selectedNode.setItemCount(Integer.parseInt(s)); } catch (Exception ignored) {} } });

        // The lambda reads propGiveItemBtn, which is assigned before any click can reach it;
        // populateNodeProps sets the label again whenever a node is selected.
        propGiveItemBtn = class_4185.method_46430(class_2561.method_43470("Give: OFF"),
                b -> {
                    if (selectedNode != null) {
                        selectedNode.setGiveItem(!selectedNode.isGiveItem());
                        propGiveItemBtn.method_25355(class_2561.method_43470(
                                selectedNode.isGiveItem() ? "§aGive: ON" : "Give: OFF"));
                    }
                }).method_46434(px + 56, y, 70, 16).method_46431();
        this.method_37063(propGiveItemBtn);

        // Placeholder box fills the rest of the row: starts at px + 132 with width 268 - 132 =
        // 136.
        propPlaceholder = mkEdit(px + 132, y, pw - 132, "placeholder", 64,
                s -> { if (selectedNode != null) selectedNode.setPlaceholder(s); });
    }

    private void buildTabActions(int px, int startY, int pw) {
        int y = startY;

        // Row 1: Action type + Server/Player toggle
        actionTypeBtn = class_4185.method_46430(class_2561.method_43470(getActionTypeLabel()),
                b -> { actionTypeIndex = (actionTypeIndex + 1) % currentActionTypes.length;
                       // Each click advances actionTypeIndex and wraps it modulo the list length,
                       // e.g. index 2 of three types becomes 0, then refreshes the label, the
                       // server toggle's visibility and the data hint.
                       updateActionTypeButton(); updateActionDataHint(); })
                .method_46434(px, y, pw - 70, 18).method_46431();
        this.method_37063(actionTypeBtn);

        // The label and actionAsServer are flipped together on each click; resetActionBuilder and
        // editAction set the label again when they change the flag.
        actionServerBtn = class_4185.method_46430(
                class_2561.method_43470(actionAsServer ? "§cServer" : "§aPlayer"),
                b -> { actionAsServer = !actionAsServer;
                       actionServerBtn.method_25355(class_2561.method_43470(actionAsServer ? "§cServer" : "§aPlayer")); })
                .method_46434(px + pw - 66, y, 66, 18).method_46431();
        this.method_37063(actionServerBtn);
        y += 22;

        // Row 2: Action data (wide)
        actionDataBox = mkEdit(px, y, pw, NodeAction.getDataHint(NodeAction.ALL_TYPES[0]), 512, this::onActionDataChanged);
        y += 22;

        // Row 3: Condition
        conditionTypeBtn = class_4185.method_46430(class_2561.method_43470(getConditionTypeLabel()),
                b -> { conditionTypeIndex = (conditionTypeIndex + 1) % NodeAction.ALL_CONDITIONS.length;
                       // Cycles conditionTypeIndex through NodeAction.ALL_CONDITIONS with
                       // wrap-around, then refreshes the label, hint and value box visibility.
                       updateConditionButton(); })
                .method_46434(px, y, pw / 2, 18).method_46431();
        this.method_37063(conditionTypeBtn);

        // No responder: this box is only read when an action is added.
        conditionValueBox = mkEdit(px + pw / 2 + 4, y, pw / 2 - 4, "value...", 32, null);
        y += 24;

        // Row 4: Action buttons
        int btnW = (pw - 12) / 3;
        addActionBtn = class_4185.method_46430(class_2561.method_43470("§a+ Add"), b -> addCurrentAction())
                .method_46434(px, y, btnW, 18).method_46431();
        this.method_37063(addActionBtn);

        removeActionBtn = class_4185.method_46430(class_2561.method_43470("§c- Remove"), b -> removeLastAction())
                .method_46434(px + btnW + 6, y, btnW, 18).method_46431();
        this.method_37063(removeActionBtn);

        // Removes every action from the selected node and resets the builder, which also abandons
        // any edit in progress.
        clearActionsBtn = class_4185.method_46430(class_2561.method_43470("§c✖ Clear"), b -> {
                    if (selectedNode != null) { selectedNode.getActions().clear(); resetActionBuilder(); } })
                .method_46434(px + (btnW + 6) * 2, y, btnW, 18).method_46431();
        this.method_37063(clearActionsBtn);
    }

    private void buildTabAdvanced(int px, int startY, int pw) {
        int y = startY;
        int half = (pw - 6) / 2;

        // Stored as typed; this screen does not parse or check the condition text.
        propVisibleIf = mkEdit(px, y, pw, "always | never | has_item:minecraft:item [cnt]", 128,
                s -> { if (selectedNode != null) selectedNode.setVisibleIf(s); });
        y += 24;

        // Float parse errors are swallowed, so an incomplete entry such as "1." or an empty box
        // leaves the node's scale unchanged.
        propScale = mkEdit(px, y, half, "scale 1.0", 6,
                s -> { if (selectedNode != null) { try { selectedNode.setScale(Float.parseFloat(s)); } catch (Exception ignored) {} } });

        propAlignment = mkEdit(px + half + 6, y, half, "left|center|right", 10,
                s -> { if (selectedNode != null) selectedNode.setAlignment(s); });
    }

    // ── Helper: create EditBox ──
    private class_342 mkEdit(int x, int y, int w, String hint, int maxLen,
                             Consumer<String> responder) {
        // Every box is 16 pixels tall and uses the hint both as its message and as its
        // placeholder; it is added with method_37063, the same call used for every widget on this
        // screen.
        class_342 box = new class_342(field_22793, x, y, w, 16, class_2561.method_43470(hint));
        box.method_1880(maxLen);
        box.method_47404(class_2561.method_43470(hint));
        // A null responder is allowed, as the condition value box uses.
        if (responder != null) box.method_1863(responder);
        this.method_37063(box);
        return box;
    }

    // ══════════════════════════════════════════════════════════
    //  TAB SHOW/HIDE (toggle EditBox.visible, never remount)
    // ══════════════════════════════════════════════════════════

    private void showTab(int tab) {
        // All groups are hidden first because they share screen positions; showing one without
        // hiding the others would leave overlapping boxes visible.
        activeTab = tab;
        // Hide everything first
        setTabWidgets(TAB_PRESET, false);
        setTabWidgets(TAB_STYLE, false);
        setTabWidgets(TAB_ACTIONS, false);
        setTabWidgets(TAB_ADVANCED, false);
        // Show the selected tab
        setTabWidgets(tab, true);
        // Per-node overrides
        if (selectedNode != null) applyNodeVisibility();
    }

    /**
     * Only button and item_display nodes carry actions; null yields false, so callers can pass
     * selectedNode directly.
     */
    private boolean nodeHasActions(GuiNode node) {
        if (node == null) return false;
        return node.getType().equals("button") ||
               node.getType().equals("item_display");
    }

    /**
     * Preset fields follow v alone; node fields also need a selection, and Actions widgets need a
     * node for which nodeHasActions holds.
     */
    private void setTabWidgets(int tab, boolean v) {
        switch (tab) {
            case TAB_PRESET -> {
                presetNameBox.field_22764 = v;
                presetWidthBox.field_22764 = v;
                presetHeightBox.field_22764 = v;
                presetBgColorBox.field_22764 = v;
                presetBorderColorBox.field_22764 = v;
                // Node fields inside the Preset tab need both the tab shown and a node selected.
                boolean nv = v && selectedNode != null;
                propText.field_22764 = nv;
                propWidth.field_22764 = nv;
                propHeight.field_22764 = nv;
                propTooltip.field_22764 = nv;
            }
            case TAB_STYLE -> {
                boolean nv = v && selectedNode != null;
                propColor.field_22764 = nv;
                propBgColor.field_22764 = nv;
                propHoverColor.field_22764 = nv;
                propHoverBgColor.field_22764 = nv;
                propBorderColor.field_22764 = nv;
                propBorderRadius.field_22764 = nv;
                propOpacity.field_22764 = nv;
                propImageSrc.field_22764 = nv;
                propItemCount.field_22764 = nv;
                propGiveItemBtn.field_22764 = nv;
                propPlaceholder.field_22764 = nv;
            }
            case TAB_ACTIONS -> {
                // A selected label, panel or other non-action node leaves the whole builder
                // hidden; renderPanelContent then draws renderNoActionSupport instead.
                boolean nv = v && nodeHasActions(selectedNode);
                actionTypeBtn.field_22764 = nv;
                actionServerBtn.field_22764 = nv;
                actionDataBox.field_22764 = nv;
                conditionTypeBtn.field_22764 = nv;
                conditionValueBox.field_22764 = nv;
                addActionBtn.field_22764 = nv;
                removeActionBtn.field_22764 = nv;
                clearActionsBtn.field_22764 = nv;
            }
            case TAB_ADVANCED -> {
                boolean nv = v && selectedNode != null;
                propVisibleIf.field_22764 = nv;
                propScale.field_22764 = nv;
                propAlignment.field_22764 = nv;
            }
        }
    }

    /**
     * Resets the active tab's visibility first and then narrows it by node type, so it can be
     * called repeatedly without leftover state from a previously selected node.
     */
    private void applyNodeVisibility() {
        setTabWidgets(activeTab, true);
        if (selectedNode == null) return;
        boolean isItem = selectedNode.getType().equals("item_display");
        boolean isImage = selectedNode.getType().equals("image");
        boolean isInput = selectedNode.getType().equals("text_input");

        // Style tab: hide item-only and input-only fields based on type
        if (activeTab == TAB_STYLE) {
            // Item nodes see count, give toggle and the item id box; image nodes see only the
            // source box; text_input nodes see only the placeholder; other types keep just the
            // color, radius and opacity rows.
            propItemCount.field_22764 = isItem;
            propGiveItemBtn.field_22764 = isItem;
            propImageSrc.field_22764 = isImage || isItem;
            propPlaceholder.field_22764 = isInput;
        }

        // Actions tab: switch type list based on node
        if (activeTab == TAB_ACTIONS) {
            boolean canAct = nodeHasActions(selectedNode);
            // Any node that is not item_display gets BUTTON_TYPES here, even types that cannot
            // hold actions, because the builder is hidden for them anyway.
            if (isItem) currentActionTypes = NodeAction.ITEM_TYPES;
            else        currentActionTypes = NodeAction.BUTTON_TYPES;
            // Resets an index that points past the new list, e.g. index 5 after switching to a
            // 4-entry list becomes 0.
            if (actionTypeIndex >= currentActionTypes.length) actionTypeIndex = 0;
            if (canAct) {
                updateActionTypeButton();
                updateActionDataHint();
                // Server toggle only visible when run_command selected
                String curType = currentActionTypes[actionTypeIndex];
                // This overrides the visibility setTabWidgets just set.
                actionServerBtn.field_22764 = "run_command".equals(curType);
            }
        }
    }

    /**
     * Copies every node field into its box, then resets the action builder and card scroll, then
     * recomputes visibility; called whenever a node is added or selected on the canvas.
     */
    private void populateNodeProps(GuiNode node) {
        propText.method_1852(node.getText());
        propWidth.method_1852(String.valueOf(node.getWidth()));
        propHeight.method_1852(String.valueOf(node.getHeight()));
        propTooltip.method_1852(node.getTooltip());
        propColor.method_1852(node.getColor());
        propBgColor.method_1852(node.getBgColor());
        propHoverColor.method_1852(node.getHoverColor());
        propHoverBgColor.method_1852(node.getHoverBgColor());
        propBorderColor.method_1852(node.getBorderColor());
        propBorderRadius.method_1852(String.valueOf(node.getBorderRadius()));
        propOpacity.method_1852(String.valueOf(node.getOpacity()));
        propPlaceholder.method_1852(node.getPlaceholder());
        propItemCount.method_1852(String.valueOf(node.getItemCount()));
        propGiveItemBtn.method_25355(class_2561.method_43470(node.isGiveItem() ? "§aGive: ON" : "Give: OFF"));

        // The shared source box shows imageSrc for images and itemId for items; for other types it
        // is cleared and keeps the last placeholder it was given.
        if (node.getType().equals("image")) {
            propImageSrc.method_1852(node.getImageSrc());
            propImageSrc.method_47404(class_2561.method_43470("minecraft:textures/gui/..."));
        } else if (node.getType().equals("item_display")) {
            propImageSrc.method_1852(node.getItemId());
            propImageSrc.method_47404(class_2561.method_43470("minecraft:diamond"));
        } else {
            propImageSrc.method_1852("");
        }

        // Null visibility and alignment values are shown as "always" and "left" so the boxes never
        // show an empty value for them.
        propVisibleIf.method_1852(node.getVisibleIf() != null ? node.getVisibleIf() : "always");
        propScale.method_1852(String.valueOf(node.getScale()));
        propAlignment.method_1852(node.getAlignment() != null ? node.getAlignment() : "left");

        // Set action type based on node
        if (node.getType().equals("item_display")) {
            currentActionTypes = NodeAction.ITEM_TYPES;
        } else {
            currentActionTypes = NodeAction.BUTTON_TYPES;
        }
        // The action list for the node is chosen first so that resetActionBuilder and
        // applyNodeVisibility label the type button from the right list.
        actionTypeIndex = 0;
        resetActionBuilder();
        actionListScroll = 0;
        applyNodeVisibility(); // sets visibility and button labels
    }

    // ══════════════════════════════════════════════════════════
    //  ACTION BUILDER
    // ══════════════════════════════════════════════════════════

    private String getActionTypeLabel() {
        // Guards an empty type list here only; the other readers take the modulo directly and
        // expect at least one type.
        if (currentActionTypes.length == 0) return "§7(none)";
        // The modulo keeps the lookup in range after the list changes, e.g. index 4 with three
        // types reads entry 1.
        String type = currentActionTypes[actionTypeIndex % currentActionTypes.length];
        return "§f" + NodeAction.getTypeLabel(type);
    }

    private String getConditionTypeLabel() {
        return "§f" + NodeAction.getConditionLabel(NodeAction.ALL_CONDITIONS[conditionTypeIndex]);
    }

    private void updateActionTypeButton() {
        actionTypeBtn.method_25355(class_2561.method_43470(getActionTypeLabel()));
        String type = currentActionTypes[actionTypeIndex % currentActionTypes.length];
        // The server toggle is shown only for run_command, with a node selected and the Actions
        // tab open.
        actionServerBtn.field_22764 = "run_command".equals(type) && selectedNode != null && activeTab == TAB_ACTIONS;
    }

    private void updateConditionButton() {
        conditionTypeBtn.method_25355(class_2561.method_43470(getConditionTypeLabel()));
        String cond = NodeAction.ALL_CONDITIONS[conditionTypeIndex];
        // The value box is shown only when the chosen condition is not the empty "no condition"
        // entry.
        conditionValueBox.field_22764 = !cond.isEmpty() && selectedNode != null && activeTab == TAB_ACTIONS;
        conditionValueBox.method_47404(class_2561.method_43470(NodeAction.getConditionValueHint(cond)));
    }

    private void updateActionDataHint() {
        String type = currentActionTypes[actionTypeIndex % currentActionTypes.length];
        actionDataBox.method_47404(class_2561.method_43470(NodeAction.getDataHint(type)));
    }

    /** Add current action builder state to the selected node (or replace the edited one), clear builder */
    private void addCurrentAction() {
        // Reads the builder state at the moment of the click; nothing is validated beyond the
        // empty-data check below.
        if (selectedNode == null) return;
        String type = currentActionTypes[actionTypeIndex % currentActionTypes.length];
        String data = actionDataBox.method_1882().trim();
        String cond = NodeAction.ALL_CONDITIONS[conditionTypeIndex];
        String condVal = conditionValueBox.method_1882().trim();

        // Empty data is rejected for every type except close_gui, which needs no data.
        if (data.isEmpty() && !"close_gui".equals(type)) return;
        // A leading slash is dropped for commands, so "/give @p stone" is stored as "give @p
        // stone".
        if ("run_command".equals(type) && data.startsWith("/")) data = data.substring(1);

        NodeAction action = new NodeAction(type, data, actionAsServer);
        // The condition value is attached even when empty, but only if a condition type is chosen.
        if (!cond.isEmpty()) {
            action.setCondition(cond);
            action.setConditionValue(condVal);
        }

        // Replaces the edited action in place; if the index went out of range because the list
        // shrank, the action is appended instead.
        if (editingActionIndex >= 0 && editingActionIndex < selectedNode.getActions().size()) {
            selectedNode.getActions().set(editingActionIndex, action);
        } else {
            selectedNode.addAction(action);
        }
        // Clearing afterwards also ends edit mode, so the next Add appends.
        resetActionBuilder();
    }

    /** Reset all action builder state and input fields */
    private void resetActionBuilder() {
        // The null checks allow this to run before buildTabActions has created the widgets.
        editingActionIndex = -1;
        if (actionDataBox != null) actionDataBox.method_1852("");
        if (conditionValueBox != null) conditionValueBox.method_1852("");
        actionTypeIndex = 0;
        actionAsServer = false;
        conditionTypeIndex = 0;
        if (actionTypeBtn != null) updateActionTypeButton();
        if (actionDataBox != null) updateActionDataHint();
        if (conditionTypeBtn != null) updateConditionButton();
        // Matches the actionAsServer = false set above, so label and flag agree.
        if (actionServerBtn != null) actionServerBtn.method_25355(class_2561.method_43470("§aPlayer"));
        showSuggestions = false;
    }

    /** Remove last action (or editing action) */
    private void removeLastAction() {
        if (selectedNode == null || selectedNode.getActions().isEmpty()) return;
        // In edit mode the edited action is removed and the builder reset; otherwise the last
        // action is removed and the builder is left as it is.
        if (editingActionIndex >= 0 && editingActionIndex < selectedNode.getActions().size()) {
            selectedNode.getActions().remove(editingActionIndex);
            resetActionBuilder();
        } else {
            selectedNode.getActions().remove(selectedNode.getActions().size() - 1);
        }
    }

    /** Load existing action into builder for editing */
    private void editAction(int index) {
        // Out-of-range indexes and a missing selection are ignored.
        if (selectedNode == null || index < 0 || index >= selectedNode.getActions().size()) return;
        NodeAction a = selectedNode.getActions().get(index);
        editingActionIndex = index;
        actionTypeIndex = 0;
        // An action whose type is not in the current list loads as the list's first type.
        for (int i = 0; i < currentActionTypes.length; i++) {
            if (currentActionTypes[i].equals(a.getType())) { actionTypeIndex = i; break; }
        }
        actionAsServer = a.isAsServer();
        actionDataBox.method_1852(a.getData());
        conditionTypeIndex = 0;
        // A condition not found in ALL_CONDITIONS loads as index 0.
        for (int i = 0; i < NodeAction.ALL_CONDITIONS.length; i++) {
            if (NodeAction.ALL_CONDITIONS[i].equals(a.getCondition())) { conditionTypeIndex = i; break; }
        }
        conditionValueBox.method_1852(a.getConditionValue());
        // Labels, hints and visibility are refreshed only after all indexes are set, because each
        // update reads them.
        updateActionTypeButton();
        updateActionDataHint();
        updateConditionButton();
        actionServerBtn.method_25355(class_2561.method_43470(actionAsServer ? "§cServer" : "§aPlayer"));
    }

    /** Auto-suggest on action data text change */
    private void onActionDataChanged(String text) {
        String type = currentActionTypes[actionTypeIndex % currentActionTypes.length];
        // Only run_command actions get suggestions; any other type clears and hides the list.
        if (!"run_command".equals(type)) { showSuggestions = false; suggestions.clear(); return; }
        String search = text.startsWith("/") ? text.substring(1) : text;
        // With no search text the first 20 known commands are offered.
        if (search.isEmpty()) {
            suggestions = new ArrayList<>(GuiEditorData.getInstance().getCommands());
            if (suggestions.size() > 20) suggestions = suggestions.subList(0, 20);
        } else if (search.contains(" ")) {
            // Splits once at the first space: "tp @p 0" gives root "tp" and sub "@p 0", matching
            // commands that start with "tp " whose remainder starts with "@p 0", ignoring case.
            String[] parts = search.split(" ", 2);
            String rootCmd = parts[0]; String sub = parts.length > 1 ? parts[1] : "";
            suggestions = new ArrayList<>();
            for (String cmd : GuiEditorData.getInstance().getCommands())
                if (cmd.startsWith(rootCmd + " ")) {
                    String subCmd = cmd.substring(rootCmd.length() + 1);
                    if (sub.isEmpty() || subCmd.toLowerCase(Locale.ROOT).startsWith(sub.toLowerCase(Locale.ROOT)))
                        suggestions.add(cmd);
                }
            // Falls back to GuiEditorData's own search when no command matched the root and
            // subcommand.
            if (suggestions.isEmpty()) suggestions = GuiEditorData.getInstance().getSuggestions(search);
        } else {
            suggestions = GuiEditorData.getInstance().getSuggestions(search);
        }
        showSuggestions = !suggestions.isEmpty();
        // Any edit clears the keyboard highlight so stale indexes are never applied.
        suggestIndex = -1;
    }

    private void applySuggestion(int index) {
        // Indexes outside the list are ignored, so a stale click or highlight does nothing.
        if (index < 0 || index >= suggestions.size()) return;
        String cmd = suggestions.get(index);
        // A single-word command gets a trailing space, e.g. "give" becomes "give ", so the user
        // can type its arguments next.
        actionDataBox.method_1852(cmd.contains(" ") ? cmd : cmd + " ");
        actionDataBox.method_1872();
        showSuggestions = false;
    }

    // ══════════════════════════════════════════════════════════
    //  ACTIONS
    // ══════════════════════════════════════════════════════════

    private void addNode(String type) {
        // Centres the new node in the preset using the size GuiNode gives it: an 80 x 20 node in a
        // 300 x 200 preset lands at (110, 90).
        GuiNode node = new GuiNode(type);
        node.setX(preset.getWidth() / 2 - node.getWidth() / 2);
        node.setY(preset.getHeight() / 2 - node.getHeight() / 2);
        preset.addNode(node);
        // The new node becomes the selection, so its fields appear at once.
        selectedNode = node;
        populateNodeProps(node);
    }

    private void deleteSelectedNode() {
        // After removal the selection is cleared and showTab re-applies visibility, which hides
        // all node fields.
        if (selectedNode == null) return;
        preset.removeNode(selectedNode);
        selectedNode = null;
        showTab(activeTab);
    }

    private void savePreset() {
        // Sends the whole preset as one JSON string in a SAVE_GUI_PRESET packet.
        String json = preset.toJson();
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(json);
        ClientPlayNetworking.send(NpcNetworking.SAVE_GUI_PRESET, buf);
    }

    private void previewPreset() {
        // The preview gets this screen as its parent, so leaving it returns to this same editor
        // object with its selection and builder state.
        String runtimeJson = preset.toRuntimeJson("Preview NPC");
        field_22787.method_1507(new PreviewScreen(this, runtimeJson));
    }

    // ══════════════════════════════════════════════════════════
    //  RENDER
    // ══════════════════════════════════════════════════════════

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        // Draw order: backgrounds and panels, tab bar, section label and panel content, then the
        // canvas, then the registered widgets via super, and the suggestions popup last so it
        // covers everything.
        g.method_25294(0, 0, field_22789, field_22790, BG);

        // Toolbar
        g.method_25294(0, 0, field_22789, TOOLBAR_H, TOOLBAR_BG);
        // One-pixel line along the toolbar's bottom edge.
        g.method_25294(0, TOOLBAR_H - 1, field_22789, TOOLBAR_H, BORDER);

        // Properties panel
        g.method_25294(propsLeft, propsTop, field_22789, field_22790, PROPS_BG);
        // One-pixel divider just left of the properties panel.
        g.method_25294(propsLeft - 1, propsTop, propsLeft, field_22790, BORDER);

        // Tab bar (drawn before the widgets, underneath all EditBox widgets)
        renderTabBar(g, mx, my);

        // Section label BELOW tab bar
        renderSectionLabel(g);
        renderPanelContent(g, mx, my);

        // Canvas
        renderCanvas(g, mx, my);
        // Widgets are drawn after the custom panel graphics, so edit boxes appear on top of labels
        // and cards.
        super.method_25394(g, mx, my, delta);

        // Suggestions popup drawn VERY LAST (on top of everything)
        if (showSuggestions && actionDataBox != null && actionDataBox.field_22764)
            renderSuggestions(g, mx, my);
    }

    // ── Tab bar ──
    private void renderTabBar(class_332 g, int mx, int my) {
        // 280 / 4 = 70 pixels per tab, the same division the click handler uses.
        int tabW = PROPS_W / TAB_NAMES.length;
        for (int i = 0; i < TAB_NAMES.length; i++) {
            int tx = propsLeft + i * tabW;
            int ty = propsTop;
            // Hover uses the same rectangle the click handler tests, so a highlighted tab is the
            // one a click would open.
            boolean hovered = mx >= tx && mx < tx + tabW && my >= ty && my < ty + TAB_H;
            int bg = (i == activeTab) ? TAB_ACTIVE : (hovered ? TAB_HOVER : TAB_INACTIVE);
            g.method_25294(tx, ty, tx + tabW, ty + TAB_H, bg);
            // The active tab gets a 2-pixel underline at its bottom edge.
            if (i == activeTab)
                g.method_25294(tx, ty + TAB_H - 2, tx + tabW, ty + TAB_H, TEXT_C);
            // Each tab after the first draws a divider on its left edge.
            if (i > 0) g.method_25294(tx, ty + 2, tx + 1, ty + TAB_H - 2, 0xFF333355);
            int tc = (i == activeTab) ? TEXT_C : (hovered ? TEXT_W : TEXT_GRAY);
            g.method_25300(field_22793, TAB_NAMES[i], tx + tabW / 2, ty + 7, tc);
        }
        // Separator line under the whole tab strip.
        g.method_25294(propsLeft, propsTop + TAB_H, field_22789, propsTop + TAB_H + 1, 0xFF333355);
    }

    // ── Section label (below tab bar) ──
    private void renderSectionLabel(class_332 g) {
        int px = propsLeft + PAD;
        // The label sits 3 pixels under the tab strip, inside the LABEL_H space reserved by
        // contentTop.
        int ly = propsTop + TAB_H + 3;
        switch (activeTab) {
            case TAB_PRESET -> g.method_51433(field_22793,
                    "§b■ Preset Settings", px, ly, TEXT_C, false);
            case TAB_STYLE -> {
                if (selectedNode != null) {
                    g.method_51433(field_22793,
                            "§d■ Colors & Appearance", px, ly, TEXT_W, false);
                } else {
                    g.method_51433(field_22793,
                            "§7Select a node...", px, ly, TEXT_DIM, false);
                }
            }
            // Three cases: an action-capable node, a node that cannot have actions, and no
            // selection.
            case TAB_ACTIONS -> {
                if (selectedNode != null && nodeHasActions(selectedNode)) {
                    boolean isItem = selectedNode.getType().equals("item_display");
                    String label = isItem ? "§6■ Item Actions" : "§a■ Button Actions";
                    g.method_51433(field_22793, label, px, ly, TEXT_W, false);
                } else if (selectedNode != null) {
                    g.method_51433(field_22793,
                            "§7Actions: Button/Item only", px, ly, TEXT_DIM, false);
                } else {
                    g.method_51433(field_22793,
                            "§7Select a node...", px, ly, TEXT_DIM, false);
                }
            }
            case TAB_ADVANCED -> {
                if (selectedNode != null) {
                    g.method_51433(field_22793,
                            "§6■ Advanced Properties", px, ly, TEXT_W, false);
                } else {
                    g.method_51433(field_22793,
                            "§7Select a node...", px, ly, TEXT_DIM, false);
                }
            }
        }
    }

    // ── Panel content (below tab bar) ──
    private void renderPanelContent(class_332 g, int mx, int my) {
        int px = propsLeft + PAD;
        int pw = PROPS_W - PAD * 2;
        int ct = contentTop();

        switch (activeTab) {
            case TAB_PRESET -> {
                if (selectedNode != null) {
                    // Header drawn between the preset color row and the node fields, naming the
                    // node's type and id.
                    int headerY = ct + 68;
                    g.method_25294(px, headerY, px + pw, headerY + 1, 0xFF333355);
                    g.method_51433(field_22793,
                            "§e▸ " + selectedNode.getType().toUpperCase(Locale.ROOT) +
                            " §7— " + selectedNode.getNodeId(),
                            px, headerY + 4, TEXT_Y, false);
                }
            }
            case TAB_ACTIONS -> {
                if (selectedNode != null && nodeHasActions(selectedNode)) {
                    // The edit marker sits at contentTop + 92, under the last builder row at
                    // contentTop + 68 to + 86, and cards start at contentTop + 108.
                    if (editingActionIndex >= 0)
                        g.method_51433(field_22793,
                                "§e✎ Editing #" + (editingActionIndex + 1),
                                px, ct + 92, TEXT_Y, true);
                    // This start y plus 14 must stay equal to the card start used by the click
                    // handler, or clicks would open the wrong card.
                    renderActionCards(g, mx, my, px, ct + 108, pw);
                } else if (selectedNode != null) {
                    renderNoActionSupport(g, px, ct + 10);
                }
            }
        }

        // Delete button (bottom, when a node is selected)
        if (selectedNode != null) {
            // Drawn by hand rather than as a widget; the click handler tests the same rectangle 26
            // pixels above the bottom.
            int delY = field_22790 - 26;
            g.method_25294(px, delY, px + pw, delY + 20, 0xFF331A1A);
            g.method_25294(px, delY, px + pw, delY + 1, 0xFF553333);
            g.method_25294(px, delY + 19, px + pw, delY + 20, 0xFF220E0E);
            g.method_25300(field_22793,
                    "§c✖ Delete Node", px + pw / 2, delY + 6, TEXT_R);
        }
    }

    // ── Action list cards ──
    private void renderActionCards(class_332 g, int mx, int my, int px, int startY, int pw) {
        int count = selectedNode.getActions().size();
        if (count == 0) {
            g.method_51433(field_22793,
                    "§8No actions yet. Use builder above.", px, startY + 4, TEXT_DIM, false);
            return;
        }
        g.method_25294(px, startY - 4, px + pw, startY - 3, 0xFF333355);
        g.method_51433(field_22793, "§d▼ Actions §8(" + count + ")", px, startY, TEXT_W, false);

        // Cards begin 14 pixels under the heading.
        int cardY = startY + 14;
        int cardH = 30;
        // Example: field_22790 = 480 and contentTop 68 give cardY = 190 and (480 - 60 - 190) / 33
        // = 6 visible cards; with 10 actions and scroll 0 this shows cards 1 to 6 and "4 more
        // below".
        int maxVisible = Math.min(count, (field_22790 - 60 - cardY) / (cardH + 3));
        for (int i = actionListScroll; i < Math.min(count, actionListScroll + maxVisible); i++) {
            NodeAction act = selectedNode.getActions().get(i);
            // Cards are 30 pixels tall with 3 pixels between them, counted from the first visible
            // card.
            int cy = cardY + (i - actionListScroll) * (cardH + 3);
            boolean hovered = mx >= px && mx < px + pw && my >= cy && my < cy + cardH;
            boolean editing = i == editingActionIndex;
            // Editing colour wins over hover colour.
            int cbg = editing ? 0xFF1A2A4A : (hovered ? CARD_HOVER : CARD_BG);
            g.method_25294(px, cy, px + pw, cy + cardH, cbg);
            int accent = getActionAccentColor(act.getType());
            g.method_25294(px, cy, px + 3, cy + cardH, accent);
            if (editing) g.method_25294(px, cy, px + pw, cy + 1, TEXT_C);
            else g.method_25294(px, cy, px + pw, cy + 1, CARD_BORDER);
            String typeLabel = NodeAction.getTypeLabel(act.getType());
            g.method_51433(field_22793, "§7#" + (i+1) + " §f" + typeLabel,
                    px + 6, cy + 3, TEXT_W, false);
            String data = act.getData();
            // Long data is cut to 31 characters plus "...", so the shown text never exceeds 34
            // characters.
            if (data.length() > 34) data = data.substring(0, 31) + "...";
            g.method_51433(field_22793, "§8" + data, px + 6, cy + 15, TEXT_DIM, false);
            if (act.hasCondition()) {
                String badge = "§e[" + act.getCondition() + "]";
                // The condition badge is measured and right-aligned with a 2-pixel margin.
                int bw = field_22793.method_1727(badge) + 4;
                g.method_25294(px + pw - bw - 2, cy + 2, px + pw - 2, cy + 13, 0xFF332200);
                g.method_51433(field_22793, badge, px + pw - bw, cy + 3, TEXT_Y, false);
            }
            // A red S marks commands sent with the server flag.
            if (act.isAsServer() && "run_command".equals(act.getType()))
                g.method_51433(field_22793, "§cS", px + pw - 10, cy + 15, TEXT_R, true);
        }
        if (actionListScroll > 0)
            g.method_51433(field_22793, "§8▲ more above", px, cardY - 10, TEXT_DIM, false);
        // Counts what remains after the visible window: 10 actions, scroll 2 and 6 visible gives
        // "2 more below".
        if (actionListScroll + maxVisible < count) {
            int bottomY = cardY + maxVisible * (cardH + 3);
            g.method_51433(field_22793, "§8▼ " + (count - actionListScroll - maxVisible) + " more below",
                    px, bottomY, TEXT_DIM, false);
        }
    }

    /**
     * Left accent bar color per action type; unlisted types get the default.
     */
    private int getActionAccentColor(String type) {
        return switch (type) {
            case "run_command" -> 0xFF44AA44;
            case "send_message" -> 0xFFFFCC00;
            case "play_sound" -> 0xFFCC44FF;
            case "give_item" -> 0xFFFF8800;
            case "close_gui" -> 0xFF888888;
            case "open_preset", "open_dialogue" -> 0xFF4488FF;
            case "teleport_player" -> 0xFF44DDFF;
            case "change_state" -> 0xFFFF6644;
            case "open_inventory" -> 0xFF886644;
            case "consume_item" -> 0xFFFF4444;
            case "check_inventory" -> 0xFF44BBAA;
            default -> 0xFF555577;
        };
    }

    private void renderNoActionSupport(class_332 g, int px, int y) {
        g.method_51433(field_22793, "§7This node type doesn't", px, y, TEXT_DIM, false);
        g.method_51433(field_22793, "§7support actions.", px, y + 12, TEXT_DIM, false);
        g.method_51433(field_22793, "§8Use §aButton§8 or §6Item§8 nodes.", px, y + 28, TEXT_DIM, false);
    }

    // ── Canvas ──
    private void renderCanvas(class_332 g, int mx, int my) {
        g.method_25294(canvasLeft, canvasTop, canvasLeft + canvasW, canvasTop + canvasH, CANVAS_BG);
        int gridSize = 16;
        // The grid shifts with the pan offset: viewOffsetX = 137 gives 137 % 16 = 9, so vertical
        // lines sit at 9, 25, 41 and so on.
        int ox = viewOffsetX % gridSize, oy = viewOffsetY % gridSize;
        for (int x = ox; x < canvasW; x += gridSize)
            g.method_25294(canvasLeft + x, canvasTop, canvasLeft + x + 1, canvasTop + canvasH, CANVAS_GRID);
        for (int y = oy; y < canvasH; y += gridSize)
            g.method_25294(canvasLeft, canvasTop + y, canvasLeft + canvasW, canvasTop + y + 1, CANVAS_GRID);

        // Screen position of the preset; node coordinates are relative to this point.
        int presetX = canvasLeft + viewOffsetX;
        int presetY = canvasTop + viewOffsetY;
        int presetR = presetX + preset.getWidth();
        int presetB = presetY + preset.getHeight();

        // An empty or invalid color string makes parseColor return opaque white.
        g.method_25294(presetX, presetY, presetR, presetB, parseColor(preset.getBackgroundColor()));
        int bc = parseColor(preset.getBorderColor());
        // Border is four 1-pixel strips just outside the preset rectangle.
        g.method_25294(presetX - 1, presetY - 1, presetR + 1, presetY, bc);
        g.method_25294(presetX - 1, presetB, presetR + 1, presetB + 1, bc);
        g.method_25294(presetX - 1, presetY, presetX, presetB, bc);
        g.method_25294(presetR, presetY, presetR + 1, presetB, bc);

        g.method_44379(canvasLeft, canvasTop, canvasLeft + canvasW, canvasTop + canvasH);
        // Nodes are drawn in list order, so later nodes cover earlier ones; the click handler
        // tests in reverse order so the topmost node wins.
        for (GuiNode node : preset.getNodes()) renderNode(g, node, presetX, presetY, mx, my);
        g.method_44380();

        // Status line at the canvas's lower left with node count and preset size.
        g.method_51433(field_22793,
                String.format(Locale.ROOT, "§7Nodes: §f%d §8| §7%dx%d",
                preset.getNodes().size(), preset.getWidth(), preset.getHeight()),
                canvasLeft + 4, canvasTop + canvasH - 12, TEXT_DIM, false);
    }

    private void renderNode(class_332 g, GuiNode node, int ox, int oy, int mx, int my) {
        int nx = ox + node.getX(), ny = oy + node.getY();
        int nw = node.getWidth(), nh = node.getHeight();
        boolean sel = node == selectedNode;
        // Hover uses the node's stored width and height, the same box used for selection clicks.
        boolean hov = mx >= nx && mx < nx + nw && my >= ny && my < ny + nh;

        switch (node.getType()) {
            case "label" -> {
                // A non-empty hover color replaces the label color while the cursor is over it.
                int c = parseColor(hov && !node.getHoverColor().isEmpty() ? node.getHoverColor() : node.getColor());
                g.method_51433(field_22793,
                        node.getText().isEmpty() ? "§7Label" : node.getText(), nx, ny, c, node.isShadow());
                if (sel) drawSel(g, nx - 1, ny - 1, nw + 2, nh + 2);
            }
            case "button" -> {
                int bg = NODE_BTN;
                // A custom hover background wins; without one, hovering uses a fixed lighter
                // shade.
                if (hov && !node.getHoverBgColor().isEmpty()) bg = parseColor(node.getHoverBgColor());
                else if (hov) bg = 0xFF3A3A6F;
                g.method_25294(nx, ny, nx + nw, ny + nh, bg);
                g.method_25294(nx, ny, nx + nw, ny + 1, 0xFF5A5A8F);
                g.method_25294(nx, ny + nh - 1, nx + nw, ny + nh, 0xFF2A2A4F);
                String t = node.getText().isEmpty() ? "Button" : node.getText();
                int tc = hov && !node.getHoverColor().isEmpty() ? parseColor(node.getHoverColor()) : TEXT_W;
                g.method_25300(field_22793, t, nx + nw / 2, ny + (nh - 8) / 2, tc);
                // The action count is drawn above the node's top-right corner, right-aligned using
                // the measured text width.
                if (!node.getActions().isEmpty())
                    g.method_51433(field_22793,
                            "§a" + node.getActions().size() + "⚡",
                            nx + nw - field_22793.method_1727("§a" + node.getActions().size() + "⚡") + 4, ny - 8, TEXT_G, true);
                if (sel) drawSel(g, nx - 1, ny - 1, nw + 2, nh + 2);
            }
            case "image" -> {
                g.method_25294(nx, ny, nx + nw, ny + nh, 0xFF333355);
                // Falls back to the texture id and shows at most its last 16 characters.
                String src = !node.getImageSrc().isEmpty() ? node.getImageSrc() : node.getTextureId();
                if (!src.isEmpty())
                    g.method_25300(field_22793,
                            "§d[" + src.substring(Math.max(0, src.length() - 16)) + "]",
                            nx + nw / 2, ny + nh / 2 - 4, TEXT_GRAY);
                else
                    g.method_25300(field_22793, "§7[image]",
                            nx + nw / 2, ny + nh / 2 - 4, TEXT_GRAY);
                if (sel) drawSel(g, nx - 1, ny - 1, nw + 2, nh + 2);
            }
            case "separator" -> {
                // A separator is drawn at least one pixel high even with a height of zero.
                g.method_25294(nx, ny, nx + nw, ny + Math.max(1, nh), parseColor(node.getColor()));
                if (sel) drawSel(g, nx - 1, ny - 1, nw + 2, nh + 2);
            }
            case "item_display" -> {
                g.method_25294(nx, ny, nx + nw, ny + nh, 0xFF8B8B8B);
                g.method_25294(nx + 1, ny + 1, nx + nw - 1, ny + nh - 1, 0xFF373737);
                String itm = node.getItemId().isEmpty() ? "item" : node.getItemId();
                // Drops the namespace and shortens long names: "minecraft:diamond_sword" becomes
                // "diamond_sword", then "diamond..".
                if (itm.contains(":")) itm = itm.substring(itm.indexOf(':') + 1);
                if (itm.length() > 8) itm = itm.substring(0, 7) + "..";
                g.method_51433(field_22793, "§f" + itm, nx + 2, ny + (nh - 8) / 2, TEXT_GRAY, false);
                if (node.isGiveItem()) g.method_51433(field_22793, "§a✓", nx + nw - 8, ny - 6, TEXT_G, true);
                // A count is shown only when it is above 1.
                if (node.getItemCount() > 1) g.method_51433(field_22793,
                        "§ex" + node.getItemCount(), nx + nw - 16, ny + nh - 8, TEXT_Y, true);
                if (!node.getActions().isEmpty())
                    g.method_51433(field_22793,
                            "§6" + node.getActions().size() + "⚡",
                            nx + nw - field_22793.method_1727("§6" + node.getActions().size() + "⚡") + 4, ny - 8, TEXT_Y, true);
                if (sel) drawSel(g, nx - 1, ny - 1, nw + 2, nh + 2);
            }
            case "panel" -> {
                // Without a background color the panel uses NODE_PANEL; the border is drawn only
                // when a border color is set.
                int bg = node.getBgColor().isEmpty() ? NODE_PANEL : parseColor(node.getBgColor());
                if (hov && !node.getHoverBgColor().isEmpty()) bg = parseColor(node.getHoverBgColor());
                g.method_25294(nx, ny, nx + nw, ny + nh, bg);
                if (!node.getBorderColor().isEmpty()) {
                    int bC = parseColor(node.getBorderColor());
                    g.method_25294(nx, ny, nx + nw, ny + 1, bC);
                    g.method_25294(nx, ny + nh - 1, nx + nw, ny + nh, bC);
                    g.method_25294(nx, ny, nx + 1, ny + nh, bC);
                    g.method_25294(nx + nw - 1, ny, nx + nw, ny + nh, bC);
                }
                if (!node.getText().isEmpty())
                    g.method_51433(field_22793, node.getText(), nx + 3, ny + 3, TEXT_W, true);
                if (sel) drawSel(g, nx - 1, ny - 1, nw + 2, nh + 2);
            }
            case "text_input" -> {
                g.method_25294(nx, ny, nx + nw, ny + nh, 0xFFA0A0A0);
                g.method_25294(nx + 1, ny + 1, nx + nw - 1, ny + nh - 1, 0xFF000000);
                // Shows the placeholder, else the text, else a fixed hint.
                String ph = !node.getPlaceholder().isEmpty() ? node.getPlaceholder()
                          : (!node.getText().isEmpty() ? node.getText() : "Text input...");
                g.method_51433(field_22793, "§7" + ph, nx + 4, ny + 4, TEXT_DIM, false);
                if (sel) drawSel(g, nx - 1, ny - 1, nw + 2, nh + 2);
            }
        }
        // The resize square is drawn for every selected node after its type-specific drawing, so
        // it sits on top of the node.
        if (sel) g.method_25294(nx + nw - 4, ny + nh - 4, nx + nw, ny + nh, RESIZE_HANDLE);
    }

    /**
     * Draws a 1-pixel frame on the inside edges of the given rectangle; callers pass one pixel
     * larger on each side to frame the node from outside.
     */
    private void drawSel(class_332 g, int x, int y, int w, int h) {
        g.method_25294(x, y, x + w, y + 1, HIGHLIGHT);
        g.method_25294(x, y + h - 1, x + w, y + h, HIGHLIGHT);
        g.method_25294(x, y, x + 1, y + h, HIGHLIGHT);
        g.method_25294(x + w - 1, y, x + w, y + h, HIGHLIGHT);
    }

    private void renderSuggestions(class_332 g, int mx, int my) {
        if (suggestions.isEmpty()) return;
        // Rows are 13 pixels tall, at most 10: four suggestions give a popup 4 x 13 + 4 = 56
        // pixels high, 2 pixels below actionDataBox.
        int max = Math.min(10, suggestions.size());
        int sx = actionDataBox.method_46426(), sy = actionDataBox.method_46427() + actionDataBox.method_25364() + 2;
        int sw = actionDataBox.method_25368(), sh = max * 13 + 4;
        g.method_25294(sx - 1, sy - 1, sx + sw + 1, sy + sh + 1, BORDER);
        g.method_25294(sx, sy, sx + sw, sy + sh, BG);
        for (int i = 0; i < max; i++) {
            int iy = sy + 2 + i * 13;
            boolean hov = mx >= sx && mx < sx + sw && my >= iy && my < iy + 13;
            // A row is highlighted if hovered or keyboard-selected.
            if (hov || i == suggestIndex) g.method_25294(sx, iy, sx + sw, iy + 13, NODE_BTN);
            String cmd = suggestions.get(i);
            String d = "/" + cmd;
            // Entries are shown with a slash prefix and cut to 35 characters plus "..." when
            // longer than 38.
            if (d.length() > 38) d = d.substring(0, 35) + "...";
            g.method_51433(field_22793, d, sx + 3, iy + 2,
                    i == suggestIndex ? TEXT_Y : TEXT_C, false);
        }
        // Reports how many suggestions are past the 10 drawn.
        if (suggestions.size() > max)
            g.method_51433(field_22793, "§8... " + (suggestions.size() - max) + " more",
                    sx + 3, sy + sh - 10, TEXT_DIM, false);
    }

    // ══════════════════════════════════════════════════════════
    //  INPUT
    // ══════════════════════════════════════════════════════════

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // ── Tab bar ──
        if (mx >= propsLeft && my >= propsTop && my < propsTop + TAB_H) {
            int tabW = PROPS_W / TAB_NAMES.length;
            // Example: a click 150 pixels into the panel gives 150 / 70 = tab 2, Actions.
            int tab = (int)(mx - propsLeft) / tabW;
            if (tab >= 0 && tab < TAB_NAMES.length) { showTab(tab); return true; }
        }

        // ── Suggestion popup ──
        if (showSuggestions && actionDataBox != null && actionDataBox.field_22764) {
            // Uses the same geometry as renderSuggestions, so the drawn rows and the clickable
            // rows match.
            int sx = actionDataBox.method_46426(), sy = actionDataBox.method_46427() + actionDataBox.method_25364() + 2;
            int sw = actionDataBox.method_25368(), max = Math.min(10, suggestions.size());
            if (mx >= sx && mx < sx + sw && my >= sy && my < sy + max * 13 + 4) {
                // Row index from y: a click 5 pixels into the fourth row (sy + 2 + 39 + 5) gives
                // index 3.
                int idx = (int)(my - sy - 2) / 13;
                if (idx >= 0 && idx < max) { applySuggestion(idx); return true; }
            }
            // Any click elsewhere closes the popup and then continues through the other handlers.
            showSuggestions = false;
        }

        // ── Action cards: click to edit (if button visible) ──
        if (activeTab == TAB_ACTIONS && selectedNode != null
                && nodeHasActions(selectedNode) && addActionBtn.field_22764) {
            // Recomputes the renderActionCards layout; addActionBtn visibility stands in for the
            // builder being shown.
            int px = propsLeft + PAD; int pw = PROPS_W - PAD * 2;
            int cardStartY = contentTop() + 108 + 14; // actions content start
            int cardH = 30;
            int count = selectedNode.getActions().size();
            // Same visible-card formula as renderActionCards, so only drawn cards can be clicked.
            int maxVisible = Math.min(count, (field_22790 - 60 - cardStartY) / (cardH + 3));
            for (int i = actionListScroll; i < Math.min(count, actionListScroll + maxVisible); i++) {
                int cy = cardStartY + (i - actionListScroll) * (cardH + 3);
                if (mx >= px && mx < px + pw && my >= cy && my < cy + cardH) {
                    editAction(i); return true;
                }
            }
        }

        // ── Delete button ──
        if (selectedNode != null) {
            // Same rectangle as the drawn delete bar.
            int px = propsLeft + PAD; int pw = PROPS_W - PAD * 2;
            int delY = field_22790 - 26;
            if (mx >= px && mx < px + pw && my >= delY && my < delY + 20) {
                deleteSelectedNode(); return true;
            }
        }

        // Clicks in the properties panel go only to its widgets and never reach canvas selection.
        if (mx >= propsLeft) return super.method_25402(mx, my, button);
        // Toolbar buttons and any other widgets get the click before canvas handling.
        if (super.method_25402(mx, my, button)) return true;
        if (mx < canvasLeft || mx >= canvasLeft + canvasW || my < canvasTop || my >= canvasTop + canvasH)
            return false;
        // The middle button only pans the view, in the drag handler
        if (button == 2) return true;

        // Tests nodes from last to first so the node drawn on top is picked.
        int presetX = canvasLeft + viewOffsetX;
        int presetY = canvasTop + viewOffsetY;
        for (int i = preset.getNodes().size() - 1; i >= 0; i--) {
            GuiNode node = preset.getNodes().get(i);
            int nx = presetX + node.getX(), ny = presetY + node.getY();
            // The resize area reaches from 6 pixels inside to 2 pixels outside the bottom-right
            // corner, only for the already-selected node, and is tested before the body so
            // pressing it resizes instead of dragging; an 80-pixel node at nx = 100 gives x from
            // 174 to 181.
            if (selectedNode == node && mx >= nx + node.getWidth() - 6 && mx < nx + node.getWidth() + 2
                    && my >= ny + node.getHeight() - 6 && my < ny + node.getHeight() + 2) {
                resizing = true; dragging = false; return true;
            }
            if (mx >= nx && mx < nx + node.getWidth() && my >= ny && my < ny + node.getHeight()) {
                selectedNode = node; populateNodeProps(node);
                // Selection reloads every property box, then dragging starts with the offset of
                // the pressed point.
                dragging = true; dragOffsetX = (int)mx - nx; dragOffsetY = (int)my - ny;
                return true;
            }
        }
        // A click on empty canvas clears the selection and hides node fields.
        selectedNode = null; showTab(activeTab); return true;
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        // Ends any drag or resize whatever button was released.
        dragging = false; resizing = false;
        return super.method_25406(mx, my, button);
    }

    @Override
    public boolean method_25403(double mx, double my, int button, double dx, double dy) {
        if (dragging && selectedNode != null) {
            int presetX = canvasLeft + viewOffsetX, presetY = canvasTop + viewOffsetY;
            // Positions snap down to multiples of 8 by integer division, which rounds toward zero:
            // 37 becomes 32 and -13 becomes -8.
            int newX = ((int)mx - presetX - dragOffsetX) / 8 * 8;
            int newY = ((int)my - presetY - dragOffsetY) / 8 * 8;
            selectedNode.setX(newX); selectedNode.setY(newY);
            return true;
        }
        if (resizing && selectedNode != null) {
            int presetX = canvasLeft + viewOffsetX, presetY = canvasTop + viewOffsetY;
            // Size runs from the node's left and top edge to the cursor, snapped to 8 and never
            // under 8: a cursor 50 pixels right of the left edge gives width 48.
            int nw = Math.max(8, ((int)mx - presetX - selectedNode.getX()) / 8 * 8);
            int nh = Math.max(8, ((int)my - presetY - selectedNode.getY()) / 8 * 8);
            selectedNode.setWidth(nw); selectedNode.setHeight(nh);
            // The width and height boxes are only updated while shown.
            if (propWidth.field_22764) propWidth.method_1852(String.valueOf(nw));
            if (propHeight.field_22764) propHeight.method_1852(String.valueOf(nh));
            return true;
        }
        // Middle-button drags pan the whole canvas by the mouse delta.
        if (button == 2) { viewOffsetX += (int)dx; viewOffsetY += (int)dy; return true; }
        return super.method_25403(mx, my, button, dx, dy);
    }

    @Override
    public boolean method_25401(double mx, double my, double delta) {
        // Scrolling over the panel on the Actions tab moves the card list instead of the canvas.
        if (activeTab == TAB_ACTIONS && mx >= propsLeft && selectedNode != null
                && nodeHasActions(selectedNode)) {
            int count = selectedNode.getActions().size();
            if (count > 0) {
                // Keeps the first card index between 0 and count - 1: scroll 2 with delta 1 gives
                // 1.
                actionListScroll = Math.max(0, Math.min(count - 1, actionListScroll - (int)delta));
                return true;
            }
        }
        // Outside the canvas the default handling applies.
        if (mx < canvasLeft || mx >= canvasLeft + canvasW || my < canvasTop) return super.method_25401(mx, my, delta);
        // Vertical scrolling pans the canvas 16 pixels per unit of delta.
        viewOffsetY += (int)(delta * 16); return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (showSuggestions && keyCode == 258) {
            // Cycles the highlight through the drawn rows: from -1 the first press gives 0, and
            // with 4 rows index 3 wraps to 0.
            suggestIndex = (suggestIndex + 1) % Math.min(10, suggestions.size());
            return true;
        }
        // Only applies when a row is highlighted; otherwise the key goes on to the default
        // handling.
        if (showSuggestions && suggestIndex >= 0 && keyCode == 257) {
            applySuggestion(suggestIndex); return true;
        }
        // Node deletion by key is skipped while any edit box has focus, so the key keeps working
        // inside the text being typed.
        if (keyCode == 261 && selectedNode != null && !anyBoxFocused()) {
            deleteSelectedNode(); return true;
        }
        // Closes the popup without passing the key on.
        if (showSuggestions && keyCode == 256) { showSuggestions = false; return true; }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Lists every edit box on the screen; a new box not added here would let the delete key remove
     * the node while typing in it.
     */
    private boolean anyBoxFocused() {
        class_342[] boxes = {
            propText, propColor, propBgColor, propWidth, propHeight, propTooltip,
            propHoverColor, propHoverBgColor, propBorderColor, propBorderRadius,
            propOpacity, propImageSrc, propItemCount, propPlaceholder,
            propVisibleIf, propScale, propAlignment, actionDataBox, conditionValueBox,
            presetNameBox, presetWidthBox, presetHeightBox, presetBgColorBox, presetBorderColorBox
        };
        for (class_342 b : boxes)
            if (b != null && b.method_25370()) return true;
        return false;
    }

    /**
     * Returns to the screen this editor was opened from.
     */
    @Override public void method_25419() { field_22787.method_1507(parentScreen); }
    @Override public boolean method_25421() { return false; }

    // ══════════════════════════════════════════════════════════
    //  HELPERS
    // ══════════════════════════════════════════════════════════

    private static int parseColor(String color) {
        try {
            // Null, empty and unparsable values all give opaque white.
            if (color == null || color.isEmpty()) return 0xFFFFFFFF;
            if (color.startsWith("#")) color = color.substring(1);
            // Expands three-digit shorthand: "#1af" becomes "11aaff", giving 0xFF11AAFF.
            if (color.length() == 3) {
                color = "" + color.charAt(0) + color.charAt(0) + color.charAt(1)
                        + color.charAt(1) + color.charAt(2) + color.charAt(2);
            }
            // Alpha is always forced to opaque, so an 8-digit value keeps only its RGB.
            return 0xFF000000 | Integer.parseUnsignedInt(color, 16);
        } catch (NumberFormatException e) { return 0xFFFFFFFF; }
    }

    /**
     * Read-only preview that re-parses the runtime JSON on every frame and draws each element with
     * fixed placeholder styles; missing keys fall back to defaults, and it returns to the editor
     * on close.
     */
    @Environment(EnvType.CLIENT)
    private static class PreviewScreen extends class_437 {
        private final class_437 parent;
        private final String runtimeJson;
        PreviewScreen(class_437 parent, String runtimeJson) {
            super(class_2561.method_43470("Preview")); this.parent = parent; this.runtimeJson = runtimeJson;
        }
        @Override protected void method_25426() { super.method_25426(); }
        @Override public void method_25394(class_332 g, int mx, int my, float delta) {
            this.method_25420(g);
            // Parsed on each frame; the preview has no cached state beyond the JSON string.
            JsonObject root = new Gson().fromJson(runtimeJson, JsonObject.class);
            // Defaults when keys are missing: 300 x 200 with the editor's canvas and border
            // colors.
            int w = root.has("width") ? root.get("width").getAsInt() : 300;
            int h = root.has("height") ? root.get("height").getAsInt() : 200;
            int bgC = root.has("backgroundColor") ? parseColor(root.get("backgroundColor").getAsString()) : 0xFF1A1A2E;
            int brdC = root.has("borderColor") ? parseColor(root.get("borderColor").getAsString()) : 0xFF533483;
            // The preview box is centered; a 300 x 200 box in an 854 x 480 area starts at (277,
            // 140).
            int left = (field_22789 - w) / 2;
            int top = (field_22790 - h) / 2;

            // The border is a rectangle 2 pixels larger on each side, drawn under the background.
            g.method_25294(left - 2, top - 2, left + w + 2, top + h + 2, brdC);
            g.method_25294(left, top, left + w, top + h, bgC);

            String title = root.has("title") ? root.get("title").getAsString() : "";
            // The title is centred 14 pixels above the box and skipped when empty.
            if (!title.isEmpty()) g.method_25300(field_22793, title, field_22789 / 2, top - 14, TEXT_Y);

            if (root.has("elements")) {
                for (JsonElement el : root.getAsJsonArray("elements")) {
                    JsonObject obj = el.getAsJsonObject();
                    // Elements without a type draw as labels; missing positions give 0 and missing
                    // sizes 80 x 20.
                    String type = obj.has("type") ? obj.get("type").getAsString() : "label";
                    int ex = obj.has("x") ? obj.get("x").getAsInt() : 0;
                    int ey = obj.has("y") ? obj.get("y").getAsInt() : 0;
                    int ew = obj.has("width") ? obj.get("width").getAsInt() : 80;
                    int eh = obj.has("height") ? obj.get("height").getAsInt() : 20;
                    String text = obj.has("text") ? obj.get("text").getAsString() : "";
                    int color = obj.has("color") ? parseColor(obj.get("color").getAsString()) : 0xFFFFFFFF;
                    switch (type) {
                        // Labels are drawn with their color at their offset inside the box.
                        case "label" -> g.method_51433(field_22793, text, left + ex, top + ey, color, true);
                        case "button" -> {
                            boolean hov = mx >= left + ex && mx < left + ex + ew && my >= top + ey && my < top + ey + eh;
                            // Hover shades the button, and an explicit hoverBgColor or hoverColor
                            // replaces the background or text color while hovered.
                            int bbg = hov ? 0xFF3A3A6F : NODE_BTN;
                            if (hov && obj.has("hoverBgColor")) bbg = parseColor(obj.get("hoverBgColor").getAsString());
                            g.method_25294(left + ex, top + ey, left + ex + ew, top + ey + eh, bbg);
                            g.method_25294(left + ex, top + ey, left + ex + ew, top + ey + 1, 0xFF5A5A8F);
                            int tc = TEXT_W;
                            if (hov && obj.has("hoverColor")) tc = parseColor(obj.get("hoverColor").getAsString());
                            g.method_25300(field_22793, text, left + ex + ew / 2,
                                    top + ey + (eh - 8) / 2, tc);
                        }
                        case "separator" -> {
                            // A color that parses to opaque white, including the default for a
                            // missing key, is drawn as 0xFF555555.
                            int sc = color != 0xFFFFFFFF ? color : 0xFF555555;
                            g.method_25294(left + ex, top + ey, left + ex + ew, top + ey + Math.max(1, eh), sc);
                        }
                        case "panel" -> {
                            // Panels default to NODE_PANEL and draw a 1-pixel border only when
                            // borderColor is present.
                            int pbg = obj.has("bgColor") ? parseColor(obj.get("bgColor").getAsString()) : NODE_PANEL;
                            g.method_25294(left + ex, top + ey, left + ex + ew, top + ey + eh, pbg);
                            if (obj.has("borderColor")) {
                                int pbc = parseColor(obj.get("borderColor").getAsString());
                                g.method_25294(left + ex, top + ey, left + ex + ew, top + ey + 1, pbc);
                                g.method_25294(left + ex, top + ey + eh - 1, left + ex + ew, top + ey + eh, pbc);
                                g.method_25294(left + ex, top + ey, left + ex + 1, top + ey + eh, pbc);
                                g.method_25294(left + ex + ew - 1, top + ey, left + ex + ew, top + ey + eh, pbc);
                            }
                            if (!text.isEmpty()) g.method_51433(field_22793, text, left + ex + 3, top + ey + 3, TEXT_W, true);
                        }
                        case "text_input" -> {
                            g.method_25294(left + ex, top + ey, left + ex + ew, top + ey + eh, 0xFFA0A0A0);
                            g.method_25294(left + ex + 1, top + ey + 1, left + ex + ew - 1, top + ey + eh - 1, 0xFF000000);
                            // Shows the placeholder, else the text, else "...".
                            String ph = obj.has("placeholder") ? obj.get("placeholder").getAsString()
                                      : (text.isEmpty() ? "..." : text);
                            g.method_51433(field_22793, ph, left + ex + 4,
                                    top + ey + (eh - 8) / 2, 0xFF808080, false);
                        }
                        case "image" -> {
                            // Images are shown only as a labelled box, not loaded.
                            g.method_25294(left + ex, top + ey, left + ex + ew, top + ey + eh, 0xFF333355);
                            g.method_25300(field_22793, "§7[img]", left + ex + ew / 2,
                                    top + ey + eh / 2 - 4, 0xFF888888);
                        }
                        case "item_display" -> {
                            g.method_25294(left + ex, top + ey, left + ex + ew, top + ey + eh, 0xFF8B8B8B);
                            g.method_25294(left + ex + 1, top + ey + 1, left + ex + ew - 1, top + ey + eh - 1, 0xFF373737);
                            // A missing item id shows "?", and any namespace before the first
                            // colon is removed.
                            String iid = obj.has("itemId") ? obj.get("itemId").getAsString() : "?";
                            if (iid.contains(":")) iid = iid.substring(iid.indexOf(':') + 1);
                            g.method_51433(field_22793, "[" + iid + "]", left + ex + 2,
                                    top + ey + (eh - 8) / 2, TEXT_GRAY, false);
                        }
                    }
                }
            }
            // The return hint sits 10 pixels below the box.
            g.method_25300(field_22793, "§7Press ESC to return to editor",
                    field_22789 / 2, top + h + 10, TEXT_DIM);
            // Widgets from the base class are drawn last, over the preview.
            super.method_25394(g, mx, my, delta);
        }
        /**
         * Reopens the editor instance that opened the preview.
         */
        @Override public void method_25419() { field_22787.method_1507(parent); }
        @Override public boolean method_25421() { return false; }
    }
}
