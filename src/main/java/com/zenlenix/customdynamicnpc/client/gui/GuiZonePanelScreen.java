/*
 * Client-side hostile zone manager screen with three areas: a scrollable list of ZoneEntry
 * snapshots on top, a tabbed Settings, Variants and Drops panel for the selected zone below, and a
 * create form that replaces both while it is open. method_25426 computes panelLeft, panelTop and
 * panelH, and every render method and mouse handler rebuilds its rectangles from those same
 * numbers, so a size or offset changed in a render method must also be changed in its hit test.
 * Changes that add or remove text boxes or buttons go through rebuildZoneWidgets, while hover,
 * scroll offsets and the error message are read directly on each render. Edits are never applied
 * to the zone list here; each one becomes a sendAction call carrying an action name, a zone id and
 * a comma-separated data string. The constructor also hands every zone's box to
 * ZoneBoundaryRenderer.getInstance() and turns it on, and closing clears its highlight.
 */
package com.zenlenix.customdynamicnpc.client.gui;

import com.zenlenix.customdynamicnpc.client.render.ZoneBoundaryRenderer;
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
 * GuiZonePanelScreen — focused zone manager (Hostile NPC zones).
 * Layout:
 *   Top area   → zone list (scrollable, click to select)
 *   Bottom area → selected zone detail (tabs: Settings | Variants | Drops)
 *
 * Panel height: min(480, screenHeight-20) so it fits small windows.
 */
@Environment(EnvType.CLIENT)
public class GuiZonePanelScreen extends class_437 {

    // ── dimensions ────────────────────────────────────────────────────────────
    private static final int PANEL_W     = 520;
    /**
     * Upper bound for panelH; method_25426 takes the smaller of this and the screen height minus
     * 20, so a 400-pixel-tall window gets a 380-pixel panel.
     */
    private static final int PANEL_H_MAX = 480;
    private static final int HEADER_H    = 28;
    /**
     * Height of one zone row; the list content height is zones.size() * ROW_H, rows draw their
     * three text lines at offsets 4, 16 and 26, and one mouse-wheel step moves the list by half a
     * row.
     */
    private static final int ROW_H       = 36;
    /**
     * Width of the scrollbar column at the right of the list; rows are drawn narrower by this
     * amount, and list clicks exclude it so the scrollbar hit test can receive presses there.
     */
    private static final int SCROLL_W    = 8;
    private static final int PAD         = 6;
    /**
     * Reserved at the bottom only while a zone is selected; recalcScroll, renderZoneList, the
     * click handler and the drag handler all subtract it from the list height under that same
     * condition.
     */
    private static final int DETAIL_H    = 240; // bottom detail panel height
    private static final int TAB_H       = 20;

    /**
     * Tab indices are also positions in TAB_NAMES and the column index computed from the click x
     * in method_25402, so their order must match TAB_NAMES.
     */
    private static final int TAB_SETTINGS = 0;
    private static final int TAB_VARIANTS  = 1;
    private static final int TAB_DROPS     = 2;
    /**
     * The number of labels sets the tab width (PANEL_W / 3) and bounds the click-to-tab mapping.
     */
    private static final String[] TAB_NAMES = {"Settings", "Variants", "Drops"};

    // ── data ──────────────────────────────────────────────────────────────────
    private final List<ZoneEntry> zones;
    /**
     * Panel geometry, set in method_25426 and read by every render and input method; all three are
     * zero until that method has run.
     */
    private int panelLeft, panelTop, panelH;

    // ── zone list state ───────────────────────────────────────────────────────
    private int scrollOffset = 0;
    /**
     * scrollOffset is a pixel offset into the zone list, kept within 0..maxScroll by recalcScroll,
     * the wheel handler and the drag handler.
     */
    private int maxScroll    = 0;
    /**
     * Set when a press lands in the scrollbar column and cleared on release; while it is set, drag
     * events map the mouse y to scrollOffset.
     */
    private boolean draggingScrollbar = false;

    // ── selected zone detail ──────────────────────────────────────────────────
    private int selectedZoneIndex  = -1;
    /**
     * Index into zones and the entry itself, kept in step by the list click handler; -1 and null
     * mean nothing is selected, which hides the detail panel and gives the list its full height.
     */
    private ZoneEntry selectedZone = null;
    private int detailTab          = TAB_SETTINGS;

    // ── detail sub-scroll ─────────────────────────────────────────────────────
    private int variantScroll = 0;
    /**
     * First visible card index in the Variants and Drops tabs, counted in whole cards rather than
     * pixels; both reset to 0 whenever the tab changes.
     */
    private int dropScroll    = 0;

    // ── create dialog ─────────────────────────────────────────────────────────
    private boolean showCreateDialog = false;
    /**
     * While showCreateDialog is true, render draws only the header and this form, and clicks go
     * straight to the parent handler.
     */
    private class_342 createIdBox;
    private class_342 createX1Box, createY1Box, createZ1Box;
    private class_342 createX2Box, createY2Box, createZ2Box;
    private String createErrorMsg = null;

    // ── add variant inline ────────────────────────────────────────────────────
    private boolean showAddVariant = false;
    /**
     * When showAddVariant is true, rebuildZoneWidgets adds these boxes and the + and X buttons to
     * the Variants tab, and renderVariantsTab skips its empty-list message.
     */
    private class_342 varNameBox, varDmgBox, varSpdBox, varHpBox, varTrackBox;

    // ── add drop inline ───────────────────────────────────────────────────────
    private boolean showAddDrop = false;
    /**
     * While showAddDrop is set, the Drops add button and remove buttons ignore clicks; it is
     * cleared on tab and selection changes and whenever rebuildZoneWidgets runs on the Drops tab.
     */
    private class_342 dropItemBox, dropMinBox, dropMaxBox, dropChanceBox;

    // ── settings fields ───────────────────────────────────────────────────────
    private class_342 delayBox, maxMobsBox;

    // ── bounds fields (in settings tab) ──────────────────────────────────────
    private class_342 boundsX1Box, boundsY1Box, boundsZ1Box;
    /**
     * Filled with the selected zone's min and max corners on the Settings tab; applySettings sends
     * all six as one comma-separated set_bounds string before the delay and max-mob settings.
     */
    private class_342 boundsX2Box, boundsY2Box, boundsZ2Box;

    // ── colors ────────────────────────────────────────────────────────────────
    private static final int BG           = 0xFF0D0D1F;
    private static final int HEADER_BG    = 0xFF1A0A2E;
    private static final int PANEL_BG     = 0xFF121228;
    private static final int ROW_EVEN     = 0xFF16213E;
    private static final int ROW_ODD      = 0xFF1A1A2E;
    private static final int ROW_HOVER    = 0xFF1E3A5F;
    private static final int ROW_SELECTED = 0xFF253565;
    private static final int BORDER       = 0xFF533483;
    private static final int BORDER_SUBTLE= 0xFF333355;
    private static final int DETAIL_BG    = 0xFF0D0D1F;
    private static final int TAB_ACTIVE   = 0xFF2A2A5E;
    private static final int TAB_INACTIVE = 0xFF161636;
    private static final int TAB_HOVER    = 0xFF1E1E4A;
    private static final int CARD_BG      = 0xFF1A1A3E;
    private static final int CARD_HOVER   = 0xFF252555;
    private static final int CARD_BORDER  = 0xFF333366;
    private static final int TEXT_W       = 0xFFFFFFFF;   // pure white
    private static final int TEXT_Y       = 0xFFFFE066;   // yellow accent
    private static final int TEXT_C       = 0xFF66D9EF;   // cyan
    private static final int TEXT_G       = 0xFF66FF66;   // bright green
    private static final int TEXT_R       = 0xFFFF6666;   // soft red
    private static final int TEXT_P       = 0xFFDA77F2;   // soft purple
    private static final int TEXT_GRAY    = 0xFFAAAAAA;
    private static final int TEXT_DIM     = 0xFF666688;   // muted info text
    private static final int SCROLLBAR_BG = 0xFF0A0A15;
    private static final int SCROLLBAR_THUMB = 0xFF533483;
    private static final int BTN_GREEN    = 0xFF1A4A2A;
    private static final int BTN_RED      = 0xFF4A1A1A;
    private static final int BTN_BLUE     = 0xFF1A2A4A;

    // ── view types ────────────────────────────────────────────────────────────
    public static class ZoneEntry {
        /**
         * Read-only snapshot of one zone, given to the constructor in a list; this screen only
         * reads it.
         */
        public final String id;
        public final int minX, minY, minZ, maxX, maxY, maxZ;
        public final String dimension;
        public final int spawnDelay;
        public final int maxAlive;
        public final boolean enabled;
        /**
         * activeMobs and maxAlive feed the Alive count in each row and the percentage shown in the
         * Settings tab.
         */
        public final int activeMobs;
        /**
         * The variants and drops lists are read by size and index only; remove requests refer to
         * entries by their 1-based position.
         */
        public final List<VariantEntry> variants;
        public final List<DropEntry> drops;

        public ZoneEntry(String id, int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                         String dimension, int spawnDelay, int maxAlive, boolean enabled,
                         int activeMobs, List<VariantEntry> variants, List<DropEntry> drops) {
            this.id = id; this.minX = minX; this.minY = minY; this.minZ = minZ;
            this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
            this.dimension = dimension; this.spawnDelay = spawnDelay; this.maxAlive = maxAlive;
            this.enabled = enabled; this.activeMobs = activeMobs;
            this.variants = variants; this.drops = drops;
        }
    }

    /**
     * Stat values and appearance names for one variant; renderVariantCard shows damage with one
     * decimal, speed with two, health and tracking with none, and treats a null or "none"
     * animation as absent.
     */
    public static class VariantEntry {
        public final String name;
        public final double damage, speed, health, trackingRange;
        public final String skinId, modelId, walkAnim, attackAnim;
        public final float hitboxW, hitboxH;

        public VariantEntry(String name, double damage, double speed, double health,
                            double trackingRange, String skinId, String modelId,
                            float hitboxW, float hitboxH, String walkAnim, String attackAnim) {
            this.name = name; this.damage = damage; this.speed = speed; this.health = health;
            this.trackingRange = trackingRange; this.skinId = skinId; this.modelId = modelId;
            this.hitboxW = hitboxW; this.hitboxH = hitboxH;
            this.walkAnim = walkAnim; this.attackAnim = attackAnim;
        }
    }

    /**
     * One drop rule; chance is a fraction that renderDropCard shows as a rounded percent, and the
     * counts show as min-max.
     */
    public static class DropEntry {
        public final String itemId;
        public final int minCount, maxCount;
        public final float chance;

        public DropEntry(String itemId, int minCount, int maxCount, float chance) {
            this.itemId = itemId; this.minCount = minCount;
            this.maxCount = maxCount; this.chance = chance;
        }
    }

    // ── constructor ───────────────────────────────────────────────────────────
    public GuiZonePanelScreen(List<ZoneEntry> zones) {
        super(class_2561.method_43470("Hostile Zone Manager"));
        // The list is kept by reference, and selectedZoneIndex always indexes into this same list.
        this.zones = zones;
        // Push zones to 3D boundary renderer immediately
        pushZoneBoundaries();
    }

    // ── fill the 3D renderer with zone data ──────────────────────────────────
    private void pushZoneBoundaries() {
        // Builds one boundary per zone in list order and replaces the renderer's whole zone set
        // with it, then switches rendering on whatever its previous state was.
        ZoneBoundaryRenderer renderer = ZoneBoundaryRenderer.getInstance();
        var boundaries = new ArrayList<ZoneBoundaryRenderer.ZoneBoundary>();
        // Color palette for zones (cycle through a few)
        float[][] colors = {
            {1.0f, 0.3f, 0.3f}, // red
            {0.3f, 0.6f, 1.0f}, // blue
            {0.3f, 1.0f, 0.3f}, // green
            {1.0f, 0.8f, 0.2f}, // yellow
            {0.8f, 0.3f, 1.0f}, // purple
            {1.0f, 0.5f, 0.1f}, // orange
            {0.2f, 1.0f, 0.8f}, // cyan
        };
        for (int i = 0; i < zones.size(); i++) {
            ZoneEntry z = zones.get(i);
            // Colors cycle by list position, so with seven colors the eighth zone (i = 7) reuses
            // the first.
            float[] c = colors[i % colors.length];
            // Only the constructor calls this method, before any selection exists, so sel is false
            // for every zone here; later highlighting goes through setSelectedZone in the click
            // handler.
            boolean sel = (selectedZone != null && selectedZone.id.equals(z.id));
            boundaries.add(new ZoneBoundaryRenderer.ZoneBoundary(
                    z.id, z.minX, z.minY, z.minZ, z.maxX, z.maxY, z.maxZ, c[0], c[1], c[2], sel));
        }
        renderer.setZones(boundaries);
        renderer.setEnabled(true);
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // INIT
    // ═══════════════════════════════════════════════════════════════════════════

    @Override
    protected void method_25426() {
        // Geometry is recomputed from field_22789 and field_22790 before recalcScroll and
        // rebuildZoneWidgets, because both of them read panelH, panelLeft and panelTop.
        super.method_25426();
        // panel height: fit screen, max PANEL_H_MAX
        panelH  = Math.min(PANEL_H_MAX, this.field_22790 - 20);
        // Example: an 854x400 window gives panelH 380, panelLeft (854 - 520) / 2 = 167 and
        // panelTop (400 - 380) / 2 = 10; a window narrower than 520 gives a negative panelLeft.
        panelLeft = (this.field_22789  - PANEL_W) / 2;
        panelTop  = (this.field_22790 - panelH) / 2;
        recalcScroll();
        rebuildZoneWidgets();
    }

    /**
     * Example: panelH 380 with a zone selected leaves 380 - 28 - 240 = 112 pixels of list, five
     * zones need 180, so maxScroll is 68. Clamping scrollOffset down keeps a shrunken list from
     * being scrolled past its end; call this whenever the selection toggles, since that changes
     * the list height.
     */
    private void recalcScroll() {
        int bottomRes = (selectedZone != null) ? DETAIL_H : 0;
        int listH = panelH - HEADER_H - bottomRes;
        int contentH = zones.size() * ROW_H;
        maxScroll = Math.max(0, contentH - listH);
        scrollOffset = Math.min(scrollOffset, maxScroll);
    }

    /**
     * Rebuilds the widget set from current state and is called from method_25426, tab and
     * selection changes, and the dialog and visibility toggles. Every text box is a new object
     * filled from selectedZone or defaults, so text typed but not applied is replaced on each
     * call.
     */
    private void rebuildZoneWidgets() {
        this.method_37067();

        // ── header buttons ─────────────────────────────────────────────────
        int hx = panelLeft + PANEL_W;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("§cX"),
            b -> method_25419()).method_46434(hx - 24, panelTop + 4, 20, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("↻"),
            b -> sendAction("refresh","","")).method_46434(hx - 48, panelTop + 4, 20, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("§a+ Zone"),
            b -> toggleCreateDialog()).method_46434(panelLeft + PAD, panelTop + 4, 56, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("§bSave"),
            b -> sendAction("save","","")).method_46434(panelLeft + PAD + 60, panelTop + 4, 44, 20).method_46431());
        // Toggle 3D boundary visualization
        var vizCheckBtnLabel = ZoneBoundaryRenderer.getInstance().isEnabled() ? "§a◉ Vis" : "§8◎ Vis";
        this.method_37063(class_4185.method_46430(class_2561.method_43470(vizCheckBtnLabel),
            b -> {
                var r = ZoneBoundaryRenderer.getInstance();
                r.setEnabled(!r.isEnabled());
                rebuildZoneWidgets();
            }).method_46434(panelLeft + PAD + 108, panelTop + 4, 44, 20).method_46431());

        // ── create dialog fields ────────────────────────────────────────────
        if (showCreateDialog) {
            // The form stacks the id box and two rows of three 50-pixel coordinate boxes, 20
            // pixels apart, with Create and Cancel to the right of the second coordinate row.
            int dy = panelTop + HEADER_H + PAD;
            int dx = panelLeft + PAD;
            int w3 = 50;
            createIdBox = mkEdit(dx, dy, 120, "zone_id", 32, null);
            // Default zone name based on existing count
            String defaultId = "zone" + (zones.size() + 1);
            createIdBox.method_1852(defaultId);
            dy += 20;
            createX1Box = mkEdit(dx, dy, w3, "X1", 9, null);
            createY1Box = mkEdit(dx + w3 + 4, dy, w3, "Y1", 6, null);
            createZ1Box = mkEdit(dx + (w3+4)*2, dy, w3, "Z1", 9, null);
            dy += 20;
            createX2Box = mkEdit(dx, dy, w3, "X2", 9, null);
            createY2Box = mkEdit(dx + w3 + 4, dy, w3, "Y2", 6, null);
            createZ2Box = mkEdit(dx + (w3+4)*2, dy, w3, "Z2", 9, null);
            // Pre-fill with a box around the player's position
            if (this.field_22787 != null && this.field_22787.field_1724 != null) {
                // The int cast truncates toward zero, so x = -3.7 becomes -3. The default box
                // spans 21 blocks on X and Z (10 each side) and 9 on Y (3 below to 5 above).
                int px = (int) this.field_22787.field_1724.method_23317();
                int py = (int) this.field_22787.field_1724.method_23318();
                int pz = (int) this.field_22787.field_1724.method_23321();
                createX1Box.method_1852(String.valueOf(px - 10));
                createY1Box.method_1852(String.valueOf(py - 3));
                createZ1Box.method_1852(String.valueOf(pz - 10));
                createX2Box.method_1852(String.valueOf(px + 10));
                createY2Box.method_1852(String.valueOf(py + 5));
                createZ2Box.method_1852(String.valueOf(pz + 10));
            }
            this.method_37063(class_4185.method_46430(class_2561.method_43470("§aCreate"),
                b -> doCreateZone()).method_46434(dx + (w3+4)*2 + w3 + 8, dy, 56, 18).method_46431());
            this.method_37063(class_4185.method_46430(class_2561.method_43470("§cCancel"),
                b -> { showCreateDialog = false; rebuildZoneWidgets(); })
                .method_46434(dx + (w3+4)*2 + w3 + 68, dy, 50, 18).method_46431());
        }

        // ── detail panel tab content widgets ────────────────────────────────
        if (selectedZone != null && !showCreateDialog) {
            int detailTop = panelTop + panelH - DETAIL_H;
            int dx = panelLeft + PAD;
            int pw = PANEL_W - PAD * 2;

            if (detailTab == TAB_SETTINGS) {
                // bounds fields (X1 Y1 Z1 / X2 Y2 Z2)
                int sy = detailTop + TAB_H + 16;
                int delayBoxW = 60;
                int bx = dx;
                // X and Z boxes allow 9 characters and Y boxes 6; each starts with the current
                // corner value as text.
                boundsX1Box = mkEdit(bx + 62, sy, 48, "X1", 9, null); boundsX1Box.method_1852(String.valueOf(selectedZone.minX));
                boundsY1Box = mkEdit(bx + 114, sy, 48, "Y1", 6, null); boundsY1Box.method_1852(String.valueOf(selectedZone.minY));
                boundsZ1Box = mkEdit(bx + 166, sy, 48, "Z1", 9, null); boundsZ1Box.method_1852(String.valueOf(selectedZone.minZ));
                boundsX2Box = mkEdit(bx + 260, sy, 48, "X2", 9, null); boundsX2Box.method_1852(String.valueOf(selectedZone.maxX));
                boundsY2Box = mkEdit(bx + 312, sy, 48, "Y2", 6, null); boundsY2Box.method_1852(String.valueOf(selectedZone.maxY));
                boundsZ2Box = mkEdit(bx + 364, sy, 48, "Z2", 9, null); boundsZ2Box.method_1852(String.valueOf(selectedZone.maxZ));

                // settings row
                sy += 22;
                delayBox   = mkEdit(dx + 80, sy, delayBoxW, "ticks", 6, null);   delayBox.method_1852(String.valueOf(selectedZone.spawnDelay));
                maxMobsBox = mkEdit(dx + 80 + delayBoxW + 68, sy, 44, "max", 4, null); maxMobsBox.method_1852(String.valueOf(selectedZone.maxAlive));
                // One Apply click sends both the bounds and the settings for selectedZone.
                this.method_37063(class_4185.method_46430(class_2561.method_43470("§bApply"),
                    b -> applySettings()).method_46434(dx + pw - 54, sy, 50, 16).method_46431());

                // enable/disable + delete
                sy += 22;
                // The label reflects selectedZone.enabled, which toggleEnabled does not change
                // locally.
                this.method_37063(class_4185.method_46430(
                    class_2561.method_43470(selectedZone.enabled ? "§a● Enabled" : "§c● Disabled"),
                    b -> toggleEnabled()).method_46434(dx, sy, 90, 18).method_46431());
                this.method_37063(class_4185.method_46430(class_2561.method_43470("§4✖ Delete Zone"),
                    b -> deleteZone()).method_46434(dx + pw - 110, sy, 106, 18).method_46431());
            }

            // Add variant inline fields — only shown when showAddVariant is true
            if (detailTab == TAB_VARIANTS && showAddVariant) {
                // Stat boxes start at 4 damage, 0.3 speed, 20 health and 24 tracking; doAddVariant
                // reads them through safeDouble.
                int vy = detailTop + TAB_H + 24;
                int fw = 58;
                varNameBox  = mkEdit(dx,                 vy, 80, "name", 16, null);
                varDmgBox   = mkEdit(dx + 84,            vy, fw, "dmg",  5, null); varDmgBox.method_1852("4");
                varSpdBox   = mkEdit(dx + 84 + fw + 4,   vy, fw, "speed",5, null); varSpdBox.method_1852("0.3");
                varHpBox    = mkEdit(dx + 84 + (fw+4)*2, vy, fw, "hp",   5, null); varHpBox.method_1852("20");
                varTrackBox = mkEdit(dx + 84 + (fw+4)*3, vy, fw, "track",5, null); varTrackBox.method_1852("24");
                this.method_37063(class_4185.method_46430(class_2561.method_43470("§a+"),
                    b -> doAddVariant()).method_46434(dx + 84 + (fw+4)*4, vy, 20, 16).method_46431());
                this.method_37063(class_4185.method_46430(class_2561.method_43470("§cX"),
                    b -> { showAddVariant = false; rebuildZoneWidgets(); })
                    .method_46434(dx + 84 + (fw+4)*4 + 24, vy, 20, 16).method_46431());
            }

            // No inline drop fields; the flag is just reset
            if (detailTab == TAB_DROPS && showAddDrop) {
                showAddDrop = false; // reset if somehow set
            }
        }
    }

    /**
     * Creates a 16-pixel-high box that uses hint as both its message and its placeholder, applies
     * maxLen, attaches the responder when one is given and registers the box with method_37063;
     * every call here passes null for the responder.
     */
    private class_342 mkEdit(int x, int y, int w, String hint, int maxLen, Consumer<String> responder) {
        class_342 box = new class_342(this.field_22793, x, y, w, 16, class_2561.method_43470(hint));
        box.method_1880(maxLen);
        box.method_47404(class_2561.method_43470(hint));
        if (responder != null) box.method_1863(responder);
        this.method_37063(box);
        return box;
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // RENDER
    // ═══════════════════════════════════════════════════════════════════════════

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        // Drawing runs frame, header, then either the create form or the list and detail panel;
        // super.method_25394 is called last in both branches, after all hand-drawn rectangles.
        this.method_25420(g);

        int pr = panelLeft + PANEL_W;
        int pb = panelTop + panelH;

        // border + bg
        g.method_25294(panelLeft - 2, panelTop - 2, pr + 2, pb + 2, BORDER);
        g.method_25294(panelLeft, panelTop, pr, pb, BG);

        // header
        g.method_25294(panelLeft, panelTop, pr, panelTop + HEADER_H, HEADER_BG);
        g.method_25294(panelLeft, panelTop + HEADER_H - 1, pr, panelTop + HEADER_H, BORDER);
        g.method_51433(field_22793, "§c☠ §fHostile Zone Manager", panelLeft + 66, panelTop + 10, TEXT_W, true);

        // The early return hides the list and detail panel entirely while the form is shown.
        if (showCreateDialog) {
            renderCreateDialog(g, mx, my);
            super.method_25394(g, mx, my, delta);
            return;
        }

        renderZoneList(g, mx, my);

        if (selectedZone != null) {
            renderDetailPanel(g, mx, my);
        }

        super.method_25394(g, mx, my, delta);
    }

    private void renderCreateDialog(class_332 g, int mx, int my) {
        // Uses the same dx and dy start as the form's widgets in rebuildZoneWidgets; the 90-pixel
        // band covers the form area.
        int dy = panelTop + HEADER_H + PAD;
        int dx = panelLeft + PAD;
        g.method_25294(panelLeft, panelTop + HEADER_H, panelLeft + PANEL_W, panelTop + HEADER_H + 90, 0xFF0A0A20);
        g.method_51433(field_22793, "§e▶ Create New Zone", dx, dy - 12, TEXT_Y, false);
        g.method_51433(field_22793, "§7Pos1:", dx - 2, dy + 22, TEXT_GRAY, false);
        g.method_51433(field_22793, "§7Pos2:", dx - 2, dy + 42, TEXT_GRAY, false);
        if (createErrorMsg != null) {
            g.method_51433(field_22793, "§c" + createErrorMsg, dx + 130, dy - 12, TEXT_R, false);
        }
    }

    // ── Zone list ─────────────────────────────────────────────────────────────

    private void renderZoneList(class_332 g, int mx, int my) {
        // The same list-height arithmetic as recalcScroll and the mouse handlers; all of them must
        // agree for rows, scrollbar and clicks to line up.
        int listTop = panelTop + HEADER_H;
        int bottomRes = (selectedZone != null) ? DETAIL_H : 0;
        int listH = panelH - HEADER_H - bottomRes;
        int listBottom = listTop + listH;

        // Scissor the list area so rows don't bleed outside
        g.method_44379(panelLeft, listTop, panelLeft + PANEL_W, listBottom);

        if (zones.isEmpty()) {
            g.method_51433(field_22793, "§7No zones configured yet.", panelLeft + PAD, listTop + 14, TEXT_DIM, false);
            g.method_51433(field_22793, "§8Use §a+ Zone§8 to create one.", panelLeft + PAD, listTop + 28, TEXT_DIM, false);
        } else {
            for (int i = 0; i < zones.size(); i++) {
                // A row is skipped only when wholly above or below the list, so partly visible
                // rows are drawn and cut at the clip edges.
                int ry = listTop + i * ROW_H - scrollOffset;
                if (ry + ROW_H < listTop || ry > listBottom) continue;
                renderZoneRow(g, mx, my, i, panelLeft + 1, ry, PANEL_W - SCROLL_W - 2, ROW_H);
            }
        }
        // Clipping ends here, before the scrollbar and divider, which are drawn at the list's
        // edges.
        g.method_44380();

        // scrollbar
        if (maxScroll > 0) {
            int sbX = panelLeft + PANEL_W - SCROLL_W;
            g.method_25294(sbX, listTop, sbX + SCROLL_W, listBottom, SCROLLBAR_BG);
            // Example: listH 112 and five zones (180 pixels) give a thumb of max(20, 112 * 112 /
            // 180) = 69 pixels, and at scrollOffset 34 of 68 it starts (112 - 69) * 0.5 = 21
            // pixels below listTop. maxScroll > 0 means the content is taller than the list, so
            // neither division has a zero denominator.
            float ratio = (float) scrollOffset / maxScroll;
            float thumbRatio = (float) listH / (zones.size() * ROW_H);
            int thumbH = Math.max(20, (int)(listH * thumbRatio));
            int thumbY = listTop + (int)((listH - thumbH) * ratio);
            g.method_25294(sbX + 1, thumbY, sbX + SCROLL_W - 1, thumbY + thumbH, SCROLLBAR_THUMB);
        }

        // bottom divider
        g.method_25294(panelLeft, listBottom - 1, panelLeft + PANEL_W, listBottom, BORDER_SUBTLE);
    }

    private void renderZoneRow(class_332 g, int mx, int my, int index,
                               int rx, int ry, int rw, int rh) {
        ZoneEntry zone = zones.get(index);
        boolean hovered  = mx >= rx && mx < rx + rw && my >= ry && my < ry + rh;
        boolean selected = (index == selectedZoneIndex);

        // Selection outranks hover, which outranks the stripe chosen by even or odd index.
        int bg = selected ? ROW_SELECTED : hovered ? ROW_HOVER : (index % 2 == 0 ? ROW_EVEN : ROW_ODD);
        g.method_25294(rx, ry, rx + rw, ry + rh, bg);
        // left accent bar
        g.method_25294(rx, ry, rx + 3, ry + rh, 0xFFCC3333);

        // Zone ID (top line)
        g.method_51433(field_22793, "§e" + zone.id, rx + 8, ry + 4, TEXT_Y, false);

        // status badge
        String status = zone.enabled ? "§a● ON" : "§c● OFF";
        g.method_51433(field_22793, status, rx + rw - 40, ry + 4, TEXT_W, false);

        // bottom line: dims + variants + active
        int dx = zone.maxX - zone.minX + 1;
        int dy = zone.maxY - zone.minY + 1;
        int dz = zone.maxZ - zone.minZ + 1;
        // Locale.ROOT keeps the digits and separators the same whatever the player's locale.
        String info = String.format(Locale.ROOT,
            "§8%dx%dx%d §7V:%d D:%d §fAlive:%d/%d §8delay:%dt",
            dx, dy, dz,
            zone.variants.size(), zone.drops.size(),
            zone.activeMobs, zone.maxAlive, zone.spawnDelay);
        g.method_51433(field_22793, info, rx + 8, ry + 16, TEXT_DIM, false);

        // dimension (shorten)
        String dim = zone.dimension;
        // Only the part after the first colon is shown, so a:b displays as b; an id without a
        // colon is shown whole.
        if (dim.contains(":")) dim = dim.substring(dim.indexOf(':') + 1);
        g.method_51433(field_22793, "§d" + dim, rx + 8, ry + 26, TEXT_P, false);

        // bottom border
        g.method_25294(rx, ry + rh - 1, rx + rw, ry + rh, 0xFF1A1A35);
    }

    // ── Detail panel ──────────────────────────────────────────────────────────

    private void renderDetailPanel(class_332 g, int mx, int my) {
        // The detail panel fills the bottom DETAIL_H pixels; the tab bar occupies the first TAB_H
        // pixels below a one-pixel border.
        int detailTop = panelTop + panelH - DETAIL_H;
        int dx = panelLeft + PAD;
        int pw = PANEL_W - PAD * 2;

        // background
        g.method_25294(panelLeft, detailTop, panelLeft + PANEL_W, panelTop + panelH, DETAIL_BG);
        // top border line
        g.method_25294(panelLeft, detailTop, panelLeft + PANEL_W, detailTop + 1, BORDER);

        // tab bar
        int tabW = PANEL_W / TAB_NAMES.length;
        for (int i = 0; i < TAB_NAMES.length; i++) {
            int tx = panelLeft + i * tabW;
            int ty = detailTop + 1;
            boolean hov = mx >= tx && mx < tx + tabW && my >= ty && my < ty + TAB_H;
            int tbg = (i == detailTab) ? TAB_ACTIVE : hov ? TAB_HOVER : TAB_INACTIVE;
            g.method_25294(tx, ty, tx + tabW, ty + TAB_H, tbg);
            if (i == detailTab) {
                // The active tab gets a 2-pixel underline in the cyan text color.
                g.method_25294(tx, ty + TAB_H - 2, tx + tabW, ty + TAB_H, TEXT_C);
            }
            // vertical separator
            if (i > 0) g.method_25294(tx, ty + 2, tx + 1, ty + TAB_H - 2, BORDER_SUBTLE);
            int tc = (i == detailTab) ? TEXT_C : hov ? TEXT_W : TEXT_GRAY;
            g.method_25300(field_22793, TAB_NAMES[i],
                tx + tabW / 2, ty + 6, tc);
        }
        // tab bottom border
        g.method_25294(panelLeft, detailTop + TAB_H + 1, panelLeft + PANEL_W, detailTop + TAB_H + 2, BORDER_SUBTLE);

        // content area
        int contentY = detailTop + TAB_H + 4;
        switch (detailTab) {
            case TAB_SETTINGS -> renderSettingsTab(g, mx, my, dx, contentY, pw);
            case TAB_VARIANTS  -> renderVariantsTab(g, mx, my, dx, contentY, pw);
            case TAB_DROPS     -> renderDropsTab(g, mx, my, dx, contentY, pw);
        }
    }

    private void renderSettingsTab(class_332 g, int mx, int my, int dx, int cy, int pw) {
        // Zone info header
        g.method_51433(field_22793, "§6■ Zone: §e" + selectedZone.id, dx, cy, TEXT_Y, false);
        g.method_51433(field_22793, "§7Dim: §d" + selectedZone.dimension, dx + 160, cy, TEXT_P, false);
        cy += 14;

        // bounds labels
        g.method_51433(field_22793, "§7Pos1:", dx, cy + 4, TEXT_GRAY, false);
        g.method_51433(field_22793, "§7Pos2:", dx + 218, cy + 4, TEXT_GRAY, false);
        cy += 22;

        // Settings labels
        g.method_51433(field_22793, "§7Spawn delay:", dx, cy + 4, TEXT_GRAY, false);
        g.method_51433(field_22793, "§7Max mobs:", dx + 80 + 64, cy + 4, TEXT_GRAY, false);

        // active mobs info
        cy += 22;
        // Integer math drops the fraction, and a maxAlive of 0 shows 0% rather than dividing by
        // zero. Example: 7 of 10 gives 70% in yellow, 8 or more of 10 turns red, and fewer than 5
        // of 10 stays green.
        int alivePct = selectedZone.maxAlive > 0
            ? selectedZone.activeMobs * 100 / selectedZone.maxAlive : 0;
        String aliveColor = alivePct >= 80 ? "§c" : alivePct >= 50 ? "§e" : "§a";
        g.method_51433(field_22793,
            "§7Active: " + aliveColor + selectedZone.activeMobs + "§7/" + selectedZone.maxAlive +
            " (" + alivePct + "%)",
            dx + 100, cy + 4, TEXT_GRAY, false);

        // zone bounds dimension display
        int dx2 = selectedZone.maxX - selectedZone.minX + 1;
        int dy2 = selectedZone.maxY - selectedZone.minY + 1;
        int dz  = selectedZone.maxZ - selectedZone.minZ + 1;
        // Volume is the product of the inclusive sizes, so the 21x9x21 default box from the create
        // form reports 3969 blocks.
        int vol = dx2 * dy2 * dz;
        g.method_51433(field_22793,
            String.format(Locale.ROOT, "§7Size: §f%dx%dx%d §8(%d blocks)", dx2, dy2, dz, vol),
            dx + 280, cy + 4, TEXT_DIM, false);
    }

    private void renderVariantsTab(class_332 g, int mx, int my, int dx, int cy, int pw) {
        // header
        String header = "§c⚔ Variants (" + selectedZone.variants.size() + ")";
        g.method_51433(field_22793, header, dx, cy, TEXT_R, false);

        // "+ Add" button — click opens GuiMobPickerScreen for this zone
        int abx = dx + pw - 50, aby = cy - 2, abw = 50, abh = 14;
        boolean abHov = mx >= abx && mx < abx+abw && my >= aby && my < aby+abh;
        g.method_25294(abx, aby, abx+abw, aby+abh, abHov ? BTN_GREEN : 0xFF0A2A0A);
        g.method_51433(field_22793, "§a+ Add", abx + 10, aby + 2, TEXT_G, false);

        cy += 18;
        // List variants as compact cards
        int cardH   = 38;
        int cardGap = 2;
        // Cards stop 6 pixels above the panel bottom, leaving 192 pixels below the header; with
        // 38-pixel cards and 2-pixel gaps four fit, and a card that would cross detailBottom ends
        // the loop instead of drawing partly.
        int detailBottom = panelTop + panelH - 6;
        List<VariantEntry> variants = selectedZone.variants;

        if (variants.isEmpty() && !showAddVariant) {
            g.method_51433(field_22793, "§8No variants. Mobs won't spawn without at least one variant.", dx, cy + 4,
                    TEXT_DIM, false);
            return;
        }

        // Scissor the card list so partial/clipped cards don't draw outside
        g.method_44379(dx, cy, dx + pw, detailBottom);
        // Drawing starts at variantScroll, so that card sits at the top and earlier ones are
        // hidden; the click loop in method_25402 applies the same start and cutoff.
        for (int i = variantScroll; i < variants.size(); i++) {
            int cardY = cy + (i - variantScroll) * (cardH + cardGap);
            if (cardY + cardH > detailBottom) break;
            renderVariantCard(g, mx, my, variants.get(i), i, dx, cardY, pw, cardH);
        }
        g.method_44380();
    }

    private void renderVariantCard(class_332 g, int mx, int my,
                                   VariantEntry v, int idx, int cx, int cy, int cw, int ch) {
        boolean hov = mx >= cx && mx < cx + cw && my >= cy && my < cy + ch;
        g.method_25294(cx, cy, cx + cw, cy + ch, hov ? CARD_HOVER : CARD_BG);
        g.method_25294(cx, cy, cx + 3, cy + ch, 0xFFCC4444);
        g.method_25294(cx, cy, cx + cw, cy + 1, CARD_BORDER);

        // Row 1: #idx name
        g.method_51433(field_22793, "§7#" + (idx+1) + " §e" + v.name, cx + 6, cy + 3, TEXT_Y, false);
        // Row 2: stats
        String stats = String.format(Locale.ROOT,
            "§cDMG:%.1f §bSPD:%.2f §aHP:%.0f §dTrack:%.0f §8Hitbox:%.1fx%.1f",
            v.damage, v.speed, v.health, v.trackingRange, v.hitboxW, v.hitboxH);
        g.method_51433(field_22793, stats, cx + 6, cy + 15, TEXT_DIM, false);
        // Row 3: anims
        String walkLabel  = (v.walkAnim != null && !v.walkAnim.equals("none"))  ? "§a" + v.walkAnim : "§8none";
        String atkLabel   = (v.attackAnim != null && !v.attackAnim.equals("none")) ? "§c" + v.attackAnim : "§8none";
        g.method_51433(field_22793, "§7Walk:"+walkLabel+" §7Atk:"+atkLabel, cx + 6, cy + 26, TEXT_DIM, false);

        // Model ID badge (top-right)
        String modelLabel = v.modelId;
        // Long model ids keep their last 17 characters after an ellipsis, 20 characters in total;
        // the badge is then right-aligned 20 pixels in from the card edge using its rendered
        // width.
        if (modelLabel.length() > 20) modelLabel = "..." + modelLabel.substring(modelLabel.length()-17);
        String badge = "§8" + modelLabel;
        g.method_51433(field_22793, badge, cx + cw - field_22793.method_1727(badge) - 20, cy + 3, TEXT_DIM, false);

        // Remove button (✖)
        int rbx = cx + cw - 16, rby = cy + ch - 14, rbw = 14, rbh = 12;
        boolean rbHov = mx >= rbx && mx < rbx+rbw && my >= rby && my < rby+rbh;
        g.method_51433(field_22793, rbHov ? "§c✖" : "§8✖", rbx, rby + 1, TEXT_R, false);
    }

    private void renderDropsTab(class_332 g, int mx, int my, int dx, int cy, int pw) {
        // header with + Add button — click opens GuiItemPickerScreen
        String header = "§6⭐ Drops (" + selectedZone.drops.size() + ")";
        g.method_51433(field_22793, header, dx, cy, 0xFFFF8800, false);

        int abx = dx + pw - 50, aby = cy - 2, abw = 50, abh = 14;
        boolean abHov = mx >= abx && mx < abx+abw && my >= aby && my < aby+abh;
        g.method_25294(abx, aby, abx+abw, aby+abh, abHov ? BTN_GREEN : 0xFF0A2A0A);
        g.method_51433(field_22793, "§a+ Add", abx + 10, aby + 2, TEXT_G, false);

        cy += 18;
        int cardH = 22;
        int cardGap = 2;
        // With 22-pixel cards and 2-pixel gaps the 192-pixel area holds eight cards; the ninth
        // would start at 192 and end past detailBottom.
        int detailBottom = panelTop + panelH - 6;
        List<DropEntry> drops = selectedZone.drops;

        // Unlike the Variants tab, this empty message does not depend on an add flag.
        if (drops.isEmpty()) {
            g.method_51433(field_22793, "§8No drops configured. Mobs will drop nothing.", dx, cy + 4,
                    TEXT_DIM, false);
            return;
        }

        g.method_44379(dx, cy, dx + pw, detailBottom);
        for (int i = dropScroll; i < drops.size(); i++) {
            int cardY = cy + (i - dropScroll) * (cardH + cardGap);
            if (cardY + cardH > detailBottom) break;
            renderDropCard(g, mx, my, drops.get(i), i, dx, cardY, pw, cardH);
        }
        g.method_44380();
    }

    private void renderDropCard(class_332 g, int mx, int my,
                                DropEntry d, int idx, int cx, int cy, int cw, int ch) {
        boolean hov = mx >= cx && mx < cx + cw && my >= cy && my < cy + ch;
        g.method_25294(cx, cy, cx + cw, cy + ch, hov ? CARD_HOVER : CARD_BG);
        g.method_25294(cx, cy, cx + 3, cy + ch, 0xFFFF8800);
        g.method_25294(cx, cy, cx + cw, cy + 1, CARD_BORDER);

        // Example: a chance of 0.125 gives Math.round(12.5f) = 13, shown as 13%.
        int pct = Math.round(d.chance * 100);
        String line = String.format(Locale.ROOT, "§7#%d §e%s §f(%d-%d) §7@ §b%d%%",
            idx + 1, d.itemId, d.minCount, d.maxCount, pct);
        // Text is vertically centered by (ch - 8) / 2, which is 7 for a 22-pixel card.
        g.method_51433(field_22793, line, cx + 6, cy + (ch - 8) / 2, TEXT_W, false);

        // Remove button
        int rbx = cx + cw - 16, rby = cy + (ch - 8) / 2, rbw = 14;
        // The hover area spans the card height minus 2 pixels at top and bottom, the same range
        // the click test in method_25402 uses.
        boolean rbHov = mx >= rbx && mx < rbx+rbw && my >= cy + 2 && my < cy + ch - 2;
        g.method_51433(field_22793, rbHov ? "§c✖" : "§8✖", rbx, rby, TEXT_R, false);
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // INPUT
    // ═══════════════════════════════════════════════════════════════════════════

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Pass through to widgets while the create dialog is open
        if (showCreateDialog) return super.method_25402(mx, my, button);

        // Tab clicks
        if (selectedZone != null) {
            // Hit tests run in a fixed order: tab bar, Add buttons, remove buttons, zone rows,
            // scrollbar, then the parent. Each returns at its first match, so a region tested
            // earlier wins any overlap, and every rectangle repeats the layout arithmetic of the
            // render methods.
            int detailTop = panelTop + panelH - DETAIL_H;
            int tabW = PANEL_W / TAB_NAMES.length;
            if (my >= detailTop + 1 && my < detailTop + 1 + TAB_H) {
                if (mx >= panelLeft && mx < panelLeft + PANEL_W) {
                    // Example: a click 400 pixels right of panelLeft gives 400 / 173 = 2, the
                    // Drops tab; the right-most pixel column gives 3 and fails the range check.
                    int tab = (int)(mx - panelLeft) / tabW;
                    if (tab >= 0 && tab < TAB_NAMES.length) {
                        // Switching tabs closes the inline add forms and resets both card scrolls
                        // before rebuilding, so the new tab's widgets and card offsets start
                        // fresh.
                        detailTab = tab;
                        showAddVariant = false;
                        showAddDrop = false;
                        variantScroll = 0;
                        dropScroll = 0;
                        rebuildZoneWidgets();
                        return true;
                    }
                }
            }

            // "+ Add" button in Variants tab → open mob picker screen
            if (detailTab == TAB_VARIANTS) {
                int detailCy = detailTop + TAB_H + 4;
                int abx = panelLeft + PAD + PANEL_W - PAD*2 - 50; // right-aligned (same as render)
                if (mx >= abx && mx < abx+50 && my >= detailCy-2 && my < detailCy+12) {
                    // Opening the picker replaces this screen; the picker receives only the zone
                    // id.
                    this.field_22787.method_1507(
                        new GuiMobPickerScreen(selectedZone.id));
                    return true;
                }
            }

            // "+ Add" button in Drops tab → open item picker screen
            if (detailTab == TAB_DROPS && !showAddDrop) {
                int detailCy = detailTop + TAB_H + 4;
                int abx = panelLeft + PAD + PANEL_W - PAD*2 - 50;
                if (mx >= abx && mx < abx+50 && my >= detailCy-2 && my < detailCy+12) {
                    this.field_22787.method_1507(
                        new GuiItemPickerScreen(selectedZone.id));
                    return true;
                }
            }

            // Variant card remove buttons
            if (detailTab == TAB_VARIANTS) {
                int varCy = detailTop + TAB_H + 4 + 18;
                int cardH = 38, pw = PANEL_W - PAD*2;
                int dx = panelLeft + PAD;
                // The removal request uses i + 1, the same 1-based number printed on the card, and
                // nothing is removed locally.
                for (int i = variantScroll; i < selectedZone.variants.size(); i++) {
                    // The same bottom cutoff as the render loop, so only drawn cards take clicks.
                    int cardY = varCy + (i - variantScroll) * (cardH + 2);
                    if (cardY + cardH > panelTop + panelH - 6) break;
                    int rbx = dx + pw - 16;
                    if (mx >= rbx && mx < rbx+14 && my >= cardY+cardH-14 && my < cardY+cardH-2) {
                        sendAction("variant_remove", selectedZone.id, String.valueOf(i+1));
                        return true;
                    }
                }
            }

            // Drop card remove buttons
            if (detailTab == TAB_DROPS && !showAddDrop) {
                int dropCy = detailTop + TAB_H + 4 + 18;
                int cardH = 22, pw = PANEL_W - PAD*2;
                int dx = panelLeft + PAD;
                for (int i = dropScroll; i < selectedZone.drops.size(); i++) {
                    int cardY = dropCy + (i - dropScroll) * (cardH + 2);
                    if (cardY + cardH > panelTop + panelH - 6) break;
                    int rbx = dx + pw - 16;
                    if (mx >= rbx && mx < rbx+14 && my >= cardY+2 && my < cardY+cardH-2) {
                        sendAction("drop_remove", selectedZone.id, String.valueOf(i+1));
                        return true;
                    }
                }
            }
        }

        // Zone list clicks — clamp to the actual visible list area
        int listTop = panelTop + HEADER_H;
        int bottomRes = (selectedZone != null) ? DETAIL_H : 0;
        int listH = panelH - HEADER_H - bottomRes;
        int listBottom = listTop + listH;

        // Click x stops short of the scrollbar column so the scrollbar test below can receive
        // presses there.
        if (mx >= panelLeft && mx < panelLeft + PANEL_W - SCROLL_W
                && my >= listTop && my < listBottom) {
            for (int i = 0; i < zones.size(); i++) {
                int ry = listTop + i * ROW_H - scrollOffset;
                // A row counts only if it is at least partly inside the list, so a click cannot
                // hit a row scrolled out of view.
                if (my >= ry && my < ry + ROW_H
                        && ry + ROW_H > listTop && ry < listBottom) {
                    // Clicking the selected row again deselects it; selecting another row resets
                    // the tab to Settings and closes the inline forms.
                    if (selectedZoneIndex == i) {
                        selectedZoneIndex = -1;
                        selectedZone = null;
                    } else {
                        selectedZoneIndex = i;
                        selectedZone = zones.get(i);
                        detailTab = TAB_SETTINGS;
                        showAddVariant = false;
                        showAddDrop = false;
                    }
                    // Highlight selected zone in 3D world
                    if (selectedZone != null) {
                        ZoneBoundaryRenderer.getInstance()
                            .setSelectedZone(selectedZone.id);
                    } else {
                        ZoneBoundaryRenderer.getInstance()
                            .setSelectedZone("");
                    }
                    // recalcScroll must run before rebuilding because selecting or deselecting
                    // changes the list height by DETAIL_H; with panelH 380 the list grows from 112
                    // to 352 pixels on deselect.
                    recalcScroll();
                    rebuildZoneWidgets();
                    return true;
                }
            }
        }

        // Scrollbar drag
        if (maxScroll > 0) {
            // A press only starts a drag; scrollOffset moves on the following drag events, not on
            // the press itself.
            int sbX = panelLeft + PANEL_W - SCROLL_W;
            if (mx >= sbX && mx < sbX + SCROLL_W && my >= listTop && my < listBottom) {
                draggingScrollbar = true;
                return true;
            }
        }

        return super.method_25402(mx, my, button);
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        // Any release ends a scrollbar drag, wherever the mouse is.
        draggingScrollbar = false;
        return super.method_25406(mx, my, button);
    }

    @Override
    public boolean method_25403(double mx, double my, int button, double dx, double dy) {
        if (draggingScrollbar && maxScroll > 0) {
            int listTop = panelTop + HEADER_H;
            int bottomRes = (selectedZone != null) ? DETAIL_H : 0;
            int listH = panelH - HEADER_H - bottomRes;
            // The mouse y maps linearly over the list height to 0..maxScroll, clamped at both
            // ends. Example: listH 112 and maxScroll 68 with the mouse 56 pixels below listTop
            // give ratio 0.5 and scrollOffset 34.
            float ratio = Math.max(0, Math.min(1, (float)(my - listTop) / listH));
            scrollOffset = (int)(ratio * maxScroll);
            return true;
        }
        return super.method_25403(mx, my, button, dx, dy);
    }

    @Override
    public boolean method_25401(double mx, double my, double delta) {
        // Scroll in detail panel (variant/drop tab content)
        if (selectedZone != null && detailTab == TAB_VARIANTS) {
            // At or below detailTop the wheel moves the card index by whole steps (delta cast to
            // int, so a fractional step under 1 does nothing), floored at 0; elsewhere it scrolls
            // the list.
            int detailTop = panelTop + panelH - DETAIL_H;
            if (my >= detailTop) {
                variantScroll = Math.max(0, variantScroll - (int)delta);
                return true;
            }
        }
        if (selectedZone != null && detailTab == TAB_DROPS) {
            int detailTop = panelTop + panelH - DETAIL_H;
            if (my >= detailTop) {
                dropScroll = Math.max(0, dropScroll - (int)delta);
                return true;
            }
        }
        // Scroll zone list
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int)(delta * ROW_H / 2)));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        // Clear the highlighted zone when GUI closes
        ZoneBoundaryRenderer.getInstance()
            .setSelectedZone("");
        // Only the highlight is cleared; the renderer's enabled flag and zone set stay as they are
        // when the screen is set to null.
        this.field_22787.method_1507(null);
    }

    @Override
    public boolean method_25421() { return false; }

    // ═══════════════════════════════════════════════════════════════════════════
    // ACTIONS (server communication)
    // ═══════════════════════════════════════════════════════════════════════════

    private void toggleCreateDialog() {
        // Each toggle clears the previous error and rebuilds, since the form's boxes exist only
        // while showCreateDialog is true.
        showCreateDialog = !showCreateDialog;
        createErrorMsg = null;
        rebuildZoneWidgets();
    }

    private void doCreateZone() {
        // Validation is local: a blank id or one with a space, such as my zone, sets
        // createErrorMsg for renderCreateDialog and sends nothing. Coordinates that fail to parse
        // go out as 0, in the order x1,y1,z1,x2,y2,z2 and without sorting.
        if (createIdBox == null) return;
        String id = createIdBox.method_1882().trim();
        if (id.isBlank()) { createErrorMsg = "✖ Enter a zone ID!"; return; }
        if (id.contains(" ")) { createErrorMsg = "✖ No spaces in ID!"; return; }
        createErrorMsg = null;
        // Example: the prefilled box around a player at 100, 64, -20 sends 90,61,-30,110,69,-10.
        String coords = safeInt(createX1Box) + "," + safeInt(createY1Box) + "," + safeInt(createZ1Box)
                      + "," + safeInt(createX2Box) + "," + safeInt(createY2Box) + "," + safeInt(createZ2Box);
        sendAction("create", id, coords);
        showCreateDialog = false;
    }

    private void doAddVariant() {
        // Example: name goblin with the default stat boxes sends goblin,4.0,0.3,20.0,24.0, because
        // safeDouble re-renders each number through Double.toString.
        if (selectedZone == null || varNameBox == null) return;
        String name = varNameBox.method_1882().trim();
        if (name.isBlank()) return;
        String data = name
            + "," + safeDouble(varDmgBox) + "," + safeDouble(varSpdBox)
            + "," + safeDouble(varHpBox) + "," + safeDouble(varTrackBox);
        sendAction("variant_add", selectedZone.id, data);
        showAddVariant = false;
    }

    private void doAddDrop() {
        // No inline add — "+ Add" button opens GuiItemPickerScreen instead
    }

    private void applySettings() {
        if (selectedZone == null) return;
        // Send bounds update
        String boundsData = safeInt(boundsX1Box) + "," + safeInt(boundsY1Box) + "," + safeInt(boundsZ1Box)
                          + "," + safeInt(boundsX2Box) + "," + safeInt(boundsY2Box) + "," + safeInt(boundsZ2Box);
        // Two separate messages go out, set_bounds then set_settings, each carrying the typed
        // values; a box whose text does not parse contributes 0.
        sendAction("set_bounds", selectedZone.id, boundsData);
        // Send settings update
        String data = safeInt(delayBox) + "," + safeInt(maxMobsBox);
        sendAction("set_settings", selectedZone.id, data);
    }

    private void toggleEnabled() {
        if (selectedZone == null) return;
        // Only the zone id is sent, with empty data; the current enabled state is not part of the
        // request.
        sendAction("toggle_enabled", selectedZone.id, "");
    }

    private void deleteZone() {
        if (selectedZone == null) return;
        // Selection is dropped locally right after the request, which hides the detail panel on
        // the next render.
        sendAction("delete", selectedZone.id, "");
        selectedZone = null;
        selectedZoneIndex = -1;
    }

    private void sendAction(String action, String zoneId, String data) {
        // Writes three strings in a fixed order (action, zone id, data) and sends them on the
        // ZONE_PANEL_ACTION channel through Fabric's client networking, so the receiving side must
        // read them in that same order.
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(action);
        buf.method_10814(zoneId);
        buf.method_10814(data);
        ClientPlayNetworking.send(
            NpcNetworking.ZONE_PANEL_ACTION, buf);
    }

    // ── helpers ───────────────────────────────────────────────────────────────
    private String safeInt(class_342 f) {
        // A null box or unparsable text yields the string 0, and valid input is re-rendered
        // through Integer.toString, so " +7 " becomes 7; values outside the int range fail to
        // parse and also yield 0.
        if (f == null) return "0";
        try { return String.valueOf(Integer.parseInt(f.method_1882().trim())); }
        catch (Exception e) { return "0"; }
    }
    private String safeDouble(class_342 f) {
        // Same pattern for decimals: 4 becomes 4.0, 0.3 stays 0.3, and text such as abc becomes 0.
        if (f == null) return "0";
        try { return String.valueOf(Double.parseDouble(f.method_1882().trim())); }
        catch (Exception e) { return "0"; }
    }
    private String safeFloat(class_342 f) {
        // Same pattern parsed as a float: 0.5 stays 0.5, and a null box or bad text becomes 0.
        if (f == null) return "0";
        try { return String.valueOf(Float.parseFloat(f.method_1882().trim())); }
        catch (Exception e) { return "0"; }
    }
}
