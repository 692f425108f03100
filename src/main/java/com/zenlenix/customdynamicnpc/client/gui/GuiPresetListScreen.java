/*
 * Shows a scrollable list of the GUI presets cached in GuiEditorData. From that list, staff can
 * open a preset in GuiNodeEditorScreen or ask the server to delete it; when an NPC id is given, a
 * preset can instead be sent as that NPC's assignment. Init sends REQUEST_GUI_PRESETS and
 * registers presetListener on the cache, and each cache change then schedules refreshPresets,
 * which copies the list and recomputes the scroll limit. The drawing code and the click code each
 * recompute the same row and button rectangles from panelLeft, panelTop, scrollOffset and the size
 * constants, so any layout change must be made in both. The listener is removed only in
 * method_25419, which also returns to parentScreen.
 */
package com.zenlenix.customdynamicnpc.client.gui;

import com.zenlenix.customdynamicnpc.client.gui.editor.GuiEditorData;
import com.zenlenix.customdynamicnpc.client.gui.editor.GuiNodeEditorScreen;
import com.zenlenix.customdynamicnpc.gui.GuiPreset;
import com.zenlenix.customdynamicnpc.net.NpcNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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
 * GUI Preset List Browser Screen.
 *
 * Layout:
 *
 * ┌──────────────────────────────────────────────────────────────────────┐
 * │  GUI Preset Manager                                        N presets │
 * ├──────────────────────────────────────────────────────────────────────┤
 * │  [Preset 1]  description...              [Edit] [Delete] / [Assign] │
 * │  [Preset 2]  description...              [Edit] [Delete] / [Assign] │
 * │  ...                                                                 │
 * ├──────────────────────────────────────────────────────────────────────┤
 * │  [name input] [+ Create]                                   ← Back   │
 * └──────────────────────────────────────────────────────────────────────┘
 *
 * When constructed with an NPC id (assign mode), each row shows "[Assign]"
 * instead of [Edit] [Delete], and clicking it sends ASSIGN_GUI_PRESET.
 */
@Environment(EnvType.CLIENT)
public class GuiPresetListScreen extends class_437 {

    // ── Colors ────────────────────────────────────────────────────────────────
    private static final int PANEL_BG     = 0xFF121228;
    private static final int HEADER_BG    = 0xFF0F3460;
    private static final int ROW_EVEN     = 0xFF16213E;
    private static final int ROW_ODD      = 0xFF1A1A2E;
    private static final int ROW_HOVER    = 0xFF1E3A5F;
    private static final int ROW_SELECTED = 0xFF253565;
    private static final int BORDER       = 0xFF533483;
    private static final int TEXT_WHITE   = 0xFFFFFFFF;
    private static final int TEXT_YELLOW  = 0xFFFFE066;
    private static final int TEXT_CYAN    = 0xFF66D9EF;
    private static final int TEXT_GREEN   = 0xFF66FF66;
    private static final int TEXT_RED     = 0xFFFF6666;
    private static final int TEXT_GRAY    = 0xFFAAAAAA;
    private static final int TEXT_DIM     = 0xFF666688;
    private static final int SCROLLBAR_BG = 0xFF0A0A15;
    private static final int SCROLLBAR_TH = 0xFF533483;

    /**
     * Panel geometry in pixels. The list area runs from HEADER_HEIGHT below the top to 40 above
     * the bottom, which gives 340 - 40 - 26 = 274 pixels, room for about seven and a half 36-pixel
     * rows.
     */
    private static final int PANEL_WIDTH  = 400;
    private static final int PANEL_HEIGHT = 340;
    private static final int HEADER_HEIGHT = 26;
    private static final int ROW_HEIGHT   = 36;
    private static final int SCROLL_W     = 8;
    private static final int PAD          = 6;

    // ── State ─────────────────────────────────────────────────────────────────
    private final class_437 parentScreen;
    private final UUID       assignToNpcId;    // non-null = assign mode
    /**
     * Read only by the title text, and only when assignToNpcId is non-null.
     */
    private final String     assignToNpcName;

    /**
     * Local copy of the cache, replaced as a whole by refreshPresets; row indices, selectedIndex
     * and the click hit-tests all index into this list.
     */
    private List<GuiPreset> presets = new ArrayList<>();
    /**
     * -1 means no row is picked. It is set by clicking a row outside its buttons and only changes
     * that row's color; refreshPresets leaves it as it is.
     */
    private int selectedIndex = -1;
    /**
     * Pixels scrolled from the top of the list, kept within 0..maxScroll by the wheel, by dragging
     * and by refresh.
     */
    private int scrollOffset  = 0;
    /**
     * Content height minus visible list height, floored at 0; at 0 the scrollbar is hidden and
     * dragging is ignored.
     */
    private int maxScroll     = 0;
    /**
     * Set by a press on the scrollbar strip and cleared on any release.
     */
    private boolean draggingScroll = false;

    /**
     * Set in init to center the panel; every drawing position and hit-test derives from these two
     * values.
     */
    private int panelLeft, panelTop;

    // Text field for new preset name
    private class_342 newPresetNameBox;

    // ── Change listener ───────────────────────────────────────────────────────
    private final Runnable presetListener;

    // ── Constructor — normal browse mode ─────────────────────────────────────
    public GuiPresetListScreen(class_437 parent) {
        // A null id and name select browse mode, where rows show Edit and Delete.
        this(parent, null, null);
    }

    // ── Constructor — assign mode ─────────────────────────────────────────────
    public GuiPresetListScreen(class_437 parent, UUID assignToNpcId, String assignToNpcName) {
        super(class_2561.method_43470("GUI Presets"));
        this.parentScreen   = parent;
        this.assignToNpcId  = assignToNpcId;
        this.assignToNpcName = assignToNpcName;
        // Queues refreshPresets on field_22787's executor instead of running it on the caller's
        // thread; the null check skips calls made before field_22787 is set.
        this.presetListener = () -> {
            if (field_22787 != null) {
                field_22787.execute(this::refreshPresets);
            }
        };
    }

    // ── Init ──────────────────────────────────────────────────────────────────
    @Override
    protected void method_25426() {
        super.method_25426();
        // Centers the panel; for example an 854 by 480 area gives panelLeft 227 and panelTop 70,
        // and an area smaller than the panel makes them negative.
        panelLeft = (field_22789 - PANEL_WIDTH) / 2;
        panelTop  = (field_22790 - PANEL_HEIGHT) / 2;

        // New preset name input (bottom-left, below the list)
        newPresetNameBox = new class_342(field_22793,
                panelLeft + PAD, panelTop + PANEL_HEIGHT - 30,
                150, 16,
                class_2561.method_43470("New preset name"));
        // Caps typed names at 32 characters.
        newPresetNameBox.method_1880(32);
        newPresetNameBox.method_47404(
                class_2561.method_43470("New preset name..."));
        // Registered with method_37063 like both buttons. Because method_25402 returns at once
        // when super reports a click handled, clicks these widgets take never reach the list
        // hit-tests.
        method_37063(newPresetNameBox);

        // [+ Create] button
        method_37063(class_4185.method_46430(
                class_2561.method_43470("§a+ Create"),
                b -> createPreset())
                .method_46434(panelLeft + PAD + 154, panelTop + PANEL_HEIGHT - 32, 70, 20).method_46431());

        // [← Back] button
        method_37063(class_4185.method_46430(
                class_2561.method_43470("§7← Back"),
                b -> method_25419())
                .method_46434(panelLeft + PANEL_WIDTH - 74, panelTop + PANEL_HEIGHT - 32, 68, 20).method_46431());

        // Request fresh preset list from server
        class_2540 buf = PacketByteBufs.create();
        // Empty payload. Whatever is already cached is shown at once by refreshPresets below,
        // without waiting for a reply.
        ClientPlayNetworking.send(NpcNetworking.REQUEST_GUI_PRESETS, buf);

        // Listen for updates
        GuiEditorData.getInstance().addPresetListener(presetListener);
        // Fills the list from the cache immediately after the listener is attached.
        refreshPresets();
    }

    // ── Refresh presets from cache ────────────────────────────────────────────
    private void refreshPresets() {
        // Copies the cache list, so later cache changes reach this screen only through another
        // call here.
        presets  = new ArrayList<>(GuiEditorData.getInstance().getPresets());
        // panelTop cancels out, leaving 274 pixels, the same list height that the rendering and
        // dragging code use.
        int listHeight = (panelTop + PANEL_HEIGHT - 40) - (panelTop + HEADER_HEIGHT);
        int totalRows  = presets.size();
        // For example, 10 presets give 360 - 274 = 86 pixels of scroll, while 7 presets fill only
        // 252 pixels, so maxScroll is 0.
        maxScroll = Math.max(0, totalRows * ROW_HEIGHT - listHeight);
        // Clamps after the list shrinks, so the view never starts past the end of the content.
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
    }

    // ── Create new preset ─────────────────────────────────────────────────────
    private void createPreset() {
        // Blank or whitespace-only input falls back to the default name.
        String name = newPresetNameBox.method_1882().trim();
        if (name.isEmpty()) name = "New Preset";

        // Create a local blank preset and open the node editor
        GuiPreset preset = new GuiPreset(sanitizeId(name));
        preset.setName(name);
        preset.setDescription("Created by staff");

        // Open node editor with this preset
        field_22787.method_1507(new GuiNodeEditorScreen(this, preset));
    }

    // ── Open editor for existing preset ──────────────────────────────────────
    private void editPreset(GuiPreset preset) {
        // Same path as createPreset, but with the preset object taken from the list.
        field_22787.method_1507(new GuiNodeEditorScreen(this, preset));
    }

    // ── Delete preset ─────────────────────────────────────────────────────────
    private void deletePreset(GuiPreset preset) {
        // Sends only the id on a single click, with no confirmation, and leaves the local list
        // unchanged; the row goes away once the cache changes and the listener refreshes the list.
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(preset.getId());
        ClientPlayNetworking.send(NpcNetworking.DELETE_GUI_PRESET, buf);
    }

    // ── Assign preset to NPC ──────────────────────────────────────────────────
    private void assignPreset(GuiPreset preset) {
        if (assignToNpcId == null) return;
        class_2540 buf = PacketByteBufs.create();
        // Payload order is the NPC UUID, then the preset id string; clearAssignment uses the same
        // layout.
        buf.method_10797(assignToNpcId);
        buf.method_10814(preset.getId());
        ClientPlayNetworking.send(NpcNetworking.ASSIGN_GUI_PRESET, buf);
        // Close back to the parent screen
        method_25419();
    }

    // ── Clear GUI assignment ──────────────────────────────────────────────────
    private void clearAssignment() {
        if (assignToNpcId == null) return;
        class_2540 buf = PacketByteBufs.create();
        buf.method_10797(assignToNpcId);
        buf.method_10814(""); // empty = no preset
        ClientPlayNetworking.send(NpcNetworking.ASSIGN_GUI_PRESET, buf);
        method_25419();
    }

    /**
     * Builds an id from a display name: it lowercases the name, turns each character outside a-z,
     * 0-9 and underscore into an underscore, collapses runs of underscores, and strips one leading
     * and one trailing underscore. For example, "My Shop #2!" becomes my_shop__2_, then
     * my_shop_2_, then my_shop_2. A name made only of symbols ends up empty and becomes preset.
     */
    private String sanitizeId(String name) {
        String base = name.toLowerCase()
                .replaceAll("[^a-z0-9_]", "_")
                .replaceAll("_+", "_")
                .replaceAll("^_|_$", "");
        if (base.isEmpty()) base = "preset";
        return base;
    }

    // ── Rendering ─────────────────────────────────────────────────────────────
    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        // The background is drawn first so the panel covers it; super.method_25394 at the end
        // draws the registered widgets on top.
        method_25420(g);

        int pL = panelLeft;
        int pT = panelTop;
        int pR = pL + PANEL_WIDTH;
        int pB = pT + PANEL_HEIGHT;

        // ── Panel ─────────────────────────────────────────────────────────────
        g.method_25294(pL - 1, pT - 1, pR + 1, pB + 1, BORDER);
        g.method_25294(pL, pT,        pR, pB,          PANEL_BG);

        // ── Header ────────────────────────────────────────────────────────────
        g.method_25294(pL, pT, pR, pT + HEADER_HEIGHT, HEADER_BG);
        String title = (assignToNpcId != null)
                ? "§eAssign GUI Preset → " + assignToNpcName
                : "§bGUI Preset Manager";
        g.method_51433(field_22793, title, pL + PAD, pT + 8, TEXT_WHITE, true);

        // Preset count badge
        String badge = presets.size() + " presets";
        // Right-aligned by subtracting the text's width from the panel's right edge.
        g.method_51433(field_22793, badge,
                pR - PAD - field_22793.method_1727(badge), pT + 8, TEXT_DIM, false);

        // ── List ──────────────────────────────────────────────────────────────
        int listTop    = pT + HEADER_HEIGHT;
        // This 40 must match the one in refreshPresets and in the input handlers, or scrolling and
        // hit-tests drift from what is drawn.
        int listBottom = pB - 40;   // leave room for name input row
        int listHeight = listBottom - listTop;

        // Opens a region matching the list area minus the scrollbar strip, closed by method_44380
        // after the loop, so rows that are partly scrolled out are cut at its edges.
        g.method_44379(pL, listTop, pR - SCROLL_W, listBottom);

        // Rows start above listTop by the scroll amount. With scrollOffset 50, row 0 sits at
        // listTop - 50 and ends 14 pixels above listTop, so it is skipped; row 1 starts at listTop
        // - 14 and is drawn partly hidden.
        int y = listTop - scrollOffset;
        for (int i = 0; i < presets.size(); i++) {
            if (y + ROW_HEIGHT < listTop) { y += ROW_HEIGHT; continue; }
            // Rows are in order, so once one starts below the list, every later row does too.
            if (y > listBottom) break;

            GuiPreset preset = presets.get(i);
            // The vertical bounds are clamped to the list area, so a partly visible row counts as
            // hovered only over its visible part.
            boolean hovered  = mx >= pL && mx < pR - SCROLL_W
                            && my >= Math.max(y, listTop) && my < Math.min(y + ROW_HEIGHT, listBottom);
            boolean selected = (i == selectedIndex);

            // Row background
            int bg = selected ? ROW_SELECTED : hovered ? ROW_HOVER
                    : (i % 2 == 0 ? ROW_EVEN : ROW_ODD);
            g.method_25294(pL, y, pR - SCROLL_W, y + ROW_HEIGHT, bg);

            // Preset name
            g.method_51433(field_22793, "§d" + preset.getName(),
                    pL + PAD + 2, y + 4, TEXT_WHITE, true);

            // Description (truncated)
            String desc = preset.getDescription().isEmpty() ? "No description" : preset.getDescription();
            // A description longer than 50 characters becomes its first 47 plus three dots,
            // exactly 50.
            if (desc.length() > 50) desc = desc.substring(0, 47) + "...";
            g.method_51433(field_22793, desc,
                    pL + PAD + 2, y + 16, TEXT_GRAY, false);

            // Stats badge
            String sizeStr = preset.getWidth() + "×" + preset.getHeight()
                    + " | " + preset.getNodes().size() + " nodes";
            g.method_51433(field_22793, sizeStr,
                    pL + PAD + 2, y + 26, TEXT_DIM, false);

            // Action buttons
            int btnX = pR - SCROLL_W - 10;
            if (assignToNpcId != null) {
                // Assign mode: single "Assign" button
                btnX -= 50;
                if (hovered) {
                    g.method_25294(btnX, y + 4, btnX + 48, y + 18, 0xFF224422);
                    g.method_25300(field_22793, "§aAssign", btnX + 24, y + 6, TEXT_GREEN);
                }
            } else {
                // Browse mode: Edit + Delete buttons
                btnX -= 38;
                if (hovered) {
                    g.method_25294(btnX, y + 4, btnX + 34, y + 18, 0xFF222244);
                    g.method_25300(field_22793, "§bEdit", btnX + 17, y + 6, TEXT_CYAN);
                }
                btnX -= 44;
                if (hovered) {
                    g.method_25294(btnX, y + 4, btnX + 40, y + 18, 0xFF442222);
                    g.method_25300(field_22793, "§cDelete", btnX + 20, y + 6, TEXT_RED);
                }
            }

            y += ROW_HEIGHT;
        }
        g.method_44380();

        // ── Scrollbar ─────────────────────────────────────────────────────────
        if (maxScroll > 0) {
            int sbX = pR - SCROLL_W;
            g.method_25294(sbX, listTop, pR, listBottom, SCROLLBAR_BG);
            float ratio  = (float) scrollOffset / maxScroll;
            // Thumb height is the visible share of the content times the track height, at least
            // 20; for example, 274 / 360 * 274 gives 208 when maxScroll is 86.
            int thumbH   = Math.max(20, (int)((float)listHeight / (listHeight + maxScroll) * listHeight));
            // The thumb's top moves across the track minus its own height, so at maxScroll its
            // bottom meets listBottom.
            int thumbY   = listTop + (int)(ratio * (listHeight - thumbH));
            g.method_25294(sbX + 1, thumbY, pR - 1, thumbY + thumbH, SCROLLBAR_TH);
        }

        // ── Lower bar (name input row) ─────────────────────────────────────────
        g.method_25294(pL, listBottom, pR, listBottom + 1, BORDER);

        // "Clear" button in assign mode
        if (assignToNpcId != null) {
            // Drawn as plain text rather than a widget; method_25402 tests an 80 by 16 box at the
            // same clearX and clearY.
            int clearX = panelLeft + PANEL_WIDTH - 150;
            int clearY = panelTop  + PANEL_HEIGHT - 32;
            g.method_51433(field_22793, "§7[Clear GUI]", clearX, clearY + 5, TEXT_DIM, false);
        }

        super.method_25394(g, mx, my, delta);
    }

    // ── Input ─────────────────────────────────────────────────────────────────
    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Widgets get the click first, so the list logic below never sees clicks on the name box
        // or the buttons.
        if (super.method_25402(mx, my, button)) return true;

        int listTop    = panelTop + HEADER_HEIGHT;
        int listBottom = panelTop + PANEL_HEIGHT - 40;
        int pR         = panelLeft + PANEL_WIDTH;

        // Scrollbar drag
        if (maxScroll > 0 && mx >= pR - SCROLL_W && mx < pR
                && my >= listTop && my < listBottom) {
            // A press anywhere on the strip starts a drag without moving the thumb; the offset
            // first changes on the next drag event.
            draggingScroll = true;
            return true;
        }

        // Clear GUI button
        if (assignToNpcId != null) {
            int clearX = panelLeft + PANEL_WIDTH - 150;
            int clearY = panelTop + PANEL_HEIGHT - 32;
            // The box is anchored at the label's top-left and lies below listBottom, so it never
            // competes with row clicks.
            if (mx >= clearX && mx < clearX + 80 && my >= clearY && my < clearY + 16) {
                clearAssignment();
                return true;
            }
        }

        // Row actions
        if (mx >= panelLeft && mx < pR - SCROLL_W && my >= listTop && my < listBottom) {
            // Converts the click's screen y to a content y and divides by the row height. For
            // example, listTop 96, scrollOffset 50 and a click at y 130 give 84 / 36 = row 2.
            int relY = (int) my - listTop + scrollOffset;
            int idx  = relY / ROW_HEIGHT;
            // Clicks below the last row fall through and return false.
            if (idx >= 0 && idx < presets.size()) {
                GuiPreset preset = presets.get(idx);
                int rowY   = listTop + idx * ROW_HEIGHT - scrollOffset;
                boolean hovered = my >= Math.max(rowY, listTop) && my < Math.min(rowY + ROW_HEIGHT, listBottom);

                if (hovered) {
                    // Uses the same offsets and sizes as the buttons drawn in the rendering code.
                    int btnX = pR - SCROLL_W - 10;
                    if (assignToNpcId != null) {
                        btnX -= 50;
                        if (mx >= btnX && mx < btnX + 48 && my >= rowY + 4 && my < rowY + 18) {
                            assignPreset(preset); return true;
                        }
                    } else {
                        // Edit
                        btnX -= 38;
                        if (mx >= btnX && mx < btnX + 34 && my >= rowY + 4 && my < rowY + 18) {
                            editPreset(preset); return true;
                        }
                        // Delete
                        btnX -= 44;
                        if (mx >= btnX && mx < btnX + 40 && my >= rowY + 4 && my < rowY + 18) {
                            deletePreset(preset); return true;
                        }
                    }
                }
                // A click on the row outside its buttons only selects it, and selection affects
                // only the row's color.
                selectedIndex = idx;
                return true;
            }
        }

        return false;
    }

    @Override public boolean method_25406(double mx, double my, int button) {
        // Ends any drag on release, wherever the pointer is.
        draggingScroll = false;
        return super.method_25406(mx, my, button);
    }

    @Override public boolean method_25403(double mx, double my, int button, double dx, double dy) {
        if (draggingScroll && maxScroll > 0) {
            int listTop    = panelTop + HEADER_HEIGHT;
            int listBottom = panelTop + PANEL_HEIGHT - 40;
            int listHeight = listBottom - listTop;
            // Maps the pointer's position in the track straight to an offset: halfway down 274
            // pixels with maxScroll 86 gives 43. Pointers above or below the track clamp to 0 or
            // maxScroll.
            float ratio    = (float)(my - listTop) / listHeight;
            scrollOffset   = Math.max(0, Math.min(maxScroll, (int)(ratio * maxScroll)));
            return true;
        }
        return super.method_25403(mx, my, button, dx, dy);
    }

    @Override public boolean method_25401(double mx, double my, double delta) {
        // One wheel step moves a full 36-pixel row, with a positive delta lowering the offset. The
        // result is clamped, and the event is always reported as handled.
        scrollOffset = Math.max(0, Math.min(maxScroll,
                scrollOffset - (int)(delta * ROW_HEIGHT)));
        return true;
    }

    @Override public void method_25419() {
        // Returns straight to the parent screen instead of closing all screens; assign and clear
        // also leave through this path. Unregisters only here, not when the editor is opened over
        // this screen, so the list is current when the editor returns to it.
        GuiEditorData.getInstance().removePresetListener(presetListener);
        field_22787.method_1507(parentScreen);
    }

    @Override public boolean method_25421() { return false; }
}
