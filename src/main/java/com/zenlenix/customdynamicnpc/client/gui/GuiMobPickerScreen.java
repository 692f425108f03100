/*
 * Builds a client screen for picking an entity type or a custom model and sending it, with typed
 * stats, to the server as a new variant of one zone. On init it loads each registered entity type
 * that has a spawn egg, grouped by namespace, plus the client's model ids, then lays out a source
 * column, an icon grid and a stats bar. Each frame re-derives the filtered lists from shared
 * selection, filter and scroll fields, which search boxes, clicks and the wheel update. Adding and
 * going back both send a three-string packet on the zone panel action channel.
 */
package com.zenlenix.customdynamicnpc.client.gui;

import com.zenlenix.customdynamicnpc.client.model.ClientModelManager;
import com.zenlenix.customdynamicnpc.net.NpcNetworking;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1826;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * Visual mob picker with two-panel layout:
 *   LEFT  panel — source mod list + search
 *   RIGHT panel — filtered mob entities shown as icon grid
 * Bottom bar — selected mob preview + name field + confirm button
 */
@Environment(EnvType.CLIENT)
public class GuiMobPickerScreen extends class_437 {

    // ── Palette ──────────────────────────────────────────────
    private static final int BG             = 0xFF0D0D1F;
    private static final int HEADER_BG      = 0xFF1A0A2E;
    private static final int BORDER         = 0xFF533483;
    private static final int BORDER_DIM     = 0xFF3A2550;
    private static final int ROW_SEL        = 0xFF2D1A40;
    private static final int ROW_HOV        = 0xFF1C1230;
    private static final int CELL_BG        = 0xFF141414;
    private static final int CELL_BORDER    = 0xFF2A1A3A;
    private static final int CELL_HOV_BORD  = 0xFF5B3F6A;
    private static final int CELL_SEL_BORD  = 0xFFAA55FF;
    private static final int TEXT_W         = 0xFFFFFFFF;
    private static final int TEXT_G         = 0xFF66FF66;
    private static final int TEXT_R         = 0xFFFF6666;
    private static final int TEXT_DIM       = 0xFF888888;
    private static final int TEXT_P         = 0xFFAA55FF;
    private static final int TEXT_P_HOV     = 0xFFCCAAFF;
    private static final int TEXT_P_DIM     = 0xFFAAAACC;
    private static final int BTN_TEAL       = 0xFF1A4A4A;
    private static final int BTN_DARK       = 0xFF1A1A2E;
    private static final int SCROLL_BG      = 0xFF1A1A1A;
    private static final int SCROLL_THUMB   = 0xFF5B3F6A;
    private static final int MODEL_ICON_BG  = 0xFF2A1A4A;

    // ── Layout constants ─────────────────────────────────────
    private static final int PW       = 480;
    private static final int PH       = 320;
    private static final int HEADER_H = 28;
    private static final int MOD_COL_W = 140;
    private static final int BOTTOM_H  = 66;
    private static final int CELL_SIZE = 22;

    // ── State ────────────────────────────────────────────────
    private final String zoneId;
    private List<String>              allSources;
    /**
     * Keyed by entity namespace, plus one extra key for custom models; insertion order follows the
     * registry, not the sorted allSources.
     */
    private Map<String, List<MobEntry>> sourceEntries;

    /**
     * Empty means no source is chosen, and the grid then shows entries from every source.
     */
    private String selectedSource   = "";
    /**
     * Holds a full entity id, or "model:" plus a model id for custom models; empty until a grid
     * cell is clicked.
     */
    private String selectedMobId    = "";
    private String selectedMobName  = "";
    private String sourceFilter     = "";
    private String mobFilter        = "";

    /**
     * These scroll values count rows, not pixels; the wheel only keeps them non-negative, and each
     * render clamps the upper end.
     */
    private int sourceScroll = 0;
    private int gridScroll   = 0;
    /**
     * Set in init from the right panel width; every grid index is row * gridCols + col.
     */
    private int gridCols     = 1;

    // Search boxes
    private class_342 sourceSearchBox;
    private class_342 mobSearchBox;

    // Hover tracking
    private String hoverMobId   = "";
    private String hoverMobName = "";

    // Bottom bar widgets
    private class_342 nameBox;
    private class_342 dmgBox;
    private class_342 spdBox;
    private class_342 hpBox;
    private class_342 trackBox;
    private class_342 hitWBox;
    private class_342 hitHBox;

    private static final String[] WALK_ANIMS  = {"none", "bob", "sway", "bounce"};
    private static final String[] ATTACK_ANIMS = {"none", "lean", "pulse", "shake"};
    /**
     * Indexes into WALK_ANIMS and ATTACK_ANIMS; the buttons cycle them and tryAdd sends the
     * selected names.
     */
    private int walkAnimIdx   = 0;
    private int attackAnimIdx = 0;

    // Panel top-left
    private int panelX;
    private int panelY;

    // Content area bounds
    private int contentTop;
    private int contentBottom;
    private int rightX;
    private int rightW;
    private int sourceY;
    private int sourceH;
    private int gridY;
    private int gridH;

    // ── Entry record ─────────────────────────────────────────
    private static class MobEntry {
        /**
         * Custom model entries have a null icon and isModel set, so the grid and bottom bar draw a
         * placeholder instead.
         */
        final String id; final String displayName; final class_1799 icon; final boolean isModel;
        MobEntry(String id, String displayName, class_1799 icon, boolean isModel) {
            this.id = id; this.displayName = displayName; this.icon = icon; this.isModel = isModel;
        }
    }

    // ── Constructor ──────────────────────────────────────────
    public GuiMobPickerScreen(String zoneId) {
        super(class_2561.method_43470("⚔ Agregar Variante · " + zoneId));
        // Sent as the target zone in every add packet.
        this.zoneId = zoneId;
    }

    // ── Data loading ─────────────────────────────────────────
    private void loadEntries() {
        // Rebuilt on each init, so a resize reloads entries but keeps the current selection and
        // filters.
        sourceEntries = new LinkedHashMap<>();

        // Vanilla + mod entities — use spawn egg as display icon
        for (class_1299<?> type : class_7923.field_41177) {
            class_1826 egg = class_1826.method_8019(type);
            // Entity types without a spawn egg are never listed, since the egg stack serves as the
            // icon.
            if (egg == null) continue;
            class_2960 id = class_7923.field_41177.method_10221(type);
            if (id == null) continue;
            String ns        = id.method_12836();
            String fullId    = id.toString();
            String name     = type.method_5897().getString();
            class_1799 eggStack = new class_1799(egg);
            sourceEntries.computeIfAbsent(ns, k -> new ArrayList<>())
                .add(new MobEntry(fullId, name, eggStack, false));
        }

        // Custom JSON models
        Set<String> modelIds = ClientModelManager.getInstance().getModelIds();
        if (!modelIds.isEmpty()) {
            List<MobEntry> modelEntries = new ArrayList<>();
            for (String modelId : modelIds)
                modelEntries.add(new MobEntry("model:" + modelId, modelId, null, true));
            sourceEntries.put("⚡ models", modelEntries);
        }

        allSources = new ArrayList<>(sourceEntries.keySet());
        // Puts "minecraft" first and the "⚡" model group last, with the other namespaces
        // alphabetical between them.
        allSources.sort((a, b) -> {
            if (a.equals("minecraft")) return -1;
            if (b.equals("minecraft")) return 1;
            if (a.startsWith("⚡")) return 1;
            if (b.startsWith("⚡")) return -1;
            return a.compareTo(b);
        });

        // Each source's entries are ordered by lowercase display name, so the grid reads
        // alphabetically within a source.
        sourceEntries.values().forEach(list ->
            list.sort(Comparator.comparing(e -> e.displayName.toLowerCase())));
    }

    // ── Init ─────────────────────────────────────────────────
    @Override
    protected void method_25426() {
        super.method_25426();
        loadEntries();

        // Centres the fixed 480x320 panel; on a window smaller than that, panelX or panelY goes
        // negative.
        panelX = (this.field_22789  - PW) / 2;
        panelY = (this.field_22790 - PH) / 2;

        contentTop    = panelY + HEADER_H;
        contentBottom = panelY + PH - BOTTOM_H;

        // Right panel x offset — between mod list and right edge
        rightX = panelX + MOD_COL_W + 8;
        // 480 - 140 - 16 leaves a right panel 324 wide, so gridCols becomes 324 / 22 = 14 cells.
        rightW = PW - MOD_COL_W - 8 - 8;

        int searchY = contentTop + 3;

        sourceSearchBox = new class_342(this.field_22793,
            panelX + 4, searchY, MOD_COL_W - 4, 14,
            class_2561.method_43470(""));
        sourceSearchBox.method_1880(32);
        sourceSearchBox.method_47404(class_2561.method_43470("§8buscar mod..."));
        // Typing resets scroll to the top, so a shorter filtered list never starts past its end.
        sourceSearchBox.method_1863(s -> { sourceFilter = s.toLowerCase(); sourceScroll = 0; });
        method_37063(sourceSearchBox);

        mobSearchBox = new class_342(this.field_22793,
            rightX, searchY, rightW - 2, 14,
            class_2561.method_43470(""));
        mobSearchBox.method_1880(64);
        mobSearchBox.method_47404(class_2561.method_43470("§8buscar mob..."));
        mobSearchBox.method_1863(s -> { mobFilter = s.toLowerCase(); gridScroll = 0; });
        method_37063(mobSearchBox);

        int listTop = searchY + 18;
        sourceY = listTop;
        // listTop sits 49 below panelY and contentBottom 254 below it, giving 205 pixels: 14 full
        // source rows or 9 full grid rows.
        sourceH = contentBottom - listTop;
        gridY   = listTop;
        gridH   = contentBottom - listTop;

        gridCols = Math.max(1, rightW / CELL_SIZE);

        // Bottom bar widgets
        int bY  = contentBottom + 6;
        int fx  = panelX + 4;

        // Max length 16 matches the cut applied to auto-filled names on grid clicks.
        nameBox = mkBox(fx + 20, bY + 2, 58, "", 16);
        nameBox.method_47404(class_2561.method_43470("§8nombre"));

        int sx = fx + 82;
        // Each box sits 22 pixels right of the label drawn at the same offset in renderBottomBar,
        // so the two offset chains must change together.
        dmgBox   = mkBox(sx + 22,        bY + 2, 24, "4",   5);
        spdBox   = mkBox(sx + 22 + 48,   bY + 2, 28, "0.3", 5);
        hpBox    = mkBox(sx + 22 + 48+52,bY + 2, 24, "20",  5);
        trackBox = mkBox(sx + 22 + 48+52+46, bY + 2, 22, "24", 5);
        hitWBox  = mkBox(sx + 22 + 48+52+46+44, bY + 2, 22, "0.6", 5);
        hitHBox  = mkBox(sx + 22 + 48+52+46+44+38, bY + 2, 22, "1.8", 5);

        int bY2 = bY + 20;
        method_37063(class_4185.method_46430(
            class_2561.method_43470("§7Walk: §a" + WALK_ANIMS[walkAnimIdx]),
            b -> { walkAnimIdx = (walkAnimIdx + 1) % WALK_ANIMS.length;
                   b.method_25355(class_2561.method_43470("§7Walk: §a" + WALK_ANIMS[walkAnimIdx])); })
            .method_46434(fx, bY2, 100, 16).method_46431());
        method_37063(class_4185.method_46430(
            class_2561.method_43470("§7Atk: §c" + ATTACK_ANIMS[attackAnimIdx]),
            b -> { attackAnimIdx = (attackAnimIdx + 1) % ATTACK_ANIMS.length;
                   b.method_25355(class_2561.method_43470("§7Atk: §c" + ATTACK_ANIMS[attackAnimIdx])); })
            .method_46434(fx + 104, bY2, 100, 16).method_46431());

        method_37063(class_4185.method_46430(
            class_2561.method_43470("§a+ Agregar"),
            b -> tryAdd())
            .method_46434(panelX + PW - 148, bY2 - 2, 70, 18).method_46431());

        method_37063(class_4185.method_46430(
            class_2561.method_43470("§7← Volver"),
            b -> goBack())
            .method_46434(panelX + PW - 74, bY2 - 2, 70, 18).method_46431());
    }

    private class_342 mkBox(int x, int y, int w, String defaultVal, int maxLen) {
        class_342 box = new class_342(this.field_22793,
            x, y, w, 14, class_2561.method_43470(""));
        box.method_1880(maxLen);
        // An empty default leaves the field blank, so the placeholder hint can show.
        if (!defaultVal.isEmpty()) box.method_1852(defaultVal);
        method_37063(box);
        return box;
    }

    // ── Render ───────────────────────────────────────────────
    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        // Drawing order matters: panel backgrounds first, then the lists, then the widgets drawn
        // by super, then the tooltip over everything.
        method_25420(g);
        int pr = panelX + PW, pb = panelY + PH;

        // Outer border + bg
        g.method_25294(panelX - 2, panelY - 2, pr + 2, pb + 2, BORDER);
        g.method_25294(panelX,     panelY,     pr,     pb,     BG);
        g.method_25294(panelX, panelY, pr, panelY + HEADER_H, HEADER_BG);
        g.method_25294(panelX, panelY + HEADER_H - 1, pr, panelY + HEADER_H, BORDER);

        // Header
        g.method_25300(field_22793,
            "§6⚔ §fAgregar Variante · §e" + zoneId,
            panelX + PW / 2, panelY + 10, TEXT_W);

        // Vertical divider between columns
        g.method_25294(panelX + MOD_COL_W + 3, contentTop, panelX + MOD_COL_W + 5, contentBottom, BORDER_DIM);
        // Horizontal divider above bottom bar
        g.method_25294(panelX + 2, contentBottom, pr - 2, contentBottom + 1, BORDER_DIM);

        renderSourceList(g, mx, my);
        renderMobGrid(g, mx, my);
        renderBottomBar(g, mx, my);

        super.method_25394(g, mx, my, delta);

        // Tooltip — drawn last so it sits on top of everything
        if (!hoverMobName.isEmpty()) {
            List<class_2561> tooltip = new ArrayList<>();
            tooltip.add(class_2561.method_43470("§f" + hoverMobName));
            tooltip.add(class_2561.method_43470("§8" + hoverMobId));
            g.method_51437(field_22793, tooltip, Optional.empty(), mx, my);
        }
    }

    private void renderSourceList(class_332 g, int mx, int my) {
        List<String> visible = allSources.stream()
            .filter(s -> sourceFilter.isEmpty() || s.toLowerCase().contains(sourceFilter))
            .collect(Collectors.toList());

        int rowH    = 14;
        int maxVisible = sourceH / rowH;
        // Clamps scroll to [0, visible - maxVisible]; with 20 matching sources and 14 rows, the
        // limit is 6.
        sourceScroll = Math.max(0, Math.min(sourceScroll, Math.max(0, visible.size() - maxVisible)));

        // Clipping limits the loop's extra partial row to the column area.
        g.method_44379(panelX + 2, sourceY, panelX + MOD_COL_W + 2, contentBottom);
        // One row past maxVisible is drawn so a partly visible last row shows, clipped.
        for (int i = sourceScroll; i < Math.min(visible.size(), sourceScroll + maxVisible + 1); i++) {
            String src = visible.get(i);
            int y = sourceY + (i - sourceScroll) * rowH;
            boolean hov = mx >= panelX + 2 && mx < panelX + MOD_COL_W && my >= y && my < y + rowH;
            boolean sel = src.equals(selectedSource);
            int bg = sel ? ROW_SEL : (hov ? ROW_HOV : 0x00000000);
            // The fully transparent value means an idle row gets no fill.
            if (bg != 0) g.method_25294(panelX + 2, y, panelX + MOD_COL_W + 1, y + rowH - 1, bg);

            // The count follows the mob search text, so the source list shows how many matches
            // each source holds.
            int mobCount = getFilteredEntriesForSource(src).size();
            String label  = truncate(src, 16) + " §8(" + mobCount + ")";
            int col = sel ? TEXT_P : (hov ? TEXT_P_HOV : TEXT_P_DIM);
            g.method_51433(field_22793, label, panelX + 4, y + 2, col, false);
        }
        g.method_44380();
    }

    private void renderMobGrid(class_332 g, int mx, int my) {
        List<MobEntry> entries = getFilteredEntries();
        // Rounds up so a partial last row counts; 30 entries at 14 columns give 3 rows.
        int totalRows  = (int) Math.ceil((double) entries.size() / gridCols);
        int visibleRows = gridH / CELL_SIZE;
        gridScroll = Math.max(0, Math.min(gridScroll, Math.max(0, totalRows - visibleRows)));

        g.method_44379(rightX, gridY, rightX + rightW, contentBottom);

        hoverMobId   = "";
        hoverMobName = "";

        int startIdx = gridScroll * gridCols;
        for (int i = startIdx; i < entries.size(); i++) {
            int row = (i - startIdx) / gridCols;
            int col = (i - startIdx) % gridCols;
            // Stops after visibleRows + 1 rows, the last of which the clip cuts off.
            if (row >= visibleRows + 1) break;

            MobEntry entry = entries.get(i);
            int cx = rightX + col * CELL_SIZE + 1;
            int cy = gridY  + row * CELL_SIZE + 1;
            boolean hov = mx >= cx && mx < cx + CELL_SIZE - 2
                       && my >= cy && my < cy + CELL_SIZE - 2 && my < contentBottom;
            boolean sel = entry.id.equals(selectedMobId);

            int bg = sel ? ROW_SEL : (hov ? ROW_HOV : CELL_BG);
            // Cells are 20 pixels square on a 22-pixel pitch, with the 1-pixel border drawn just
            // outside the fill.
            g.method_25294(cx, cy, cx + CELL_SIZE - 2, cy + CELL_SIZE - 2, bg);

            int bCol = sel ? CELL_SEL_BORD : (hov ? CELL_HOV_BORD : CELL_BORDER);
            g.method_25294(cx - 1, cy - 1, cx + CELL_SIZE - 1, cy,              bCol);
            g.method_25294(cx - 1, cy + CELL_SIZE - 2, cx + CELL_SIZE - 1, cy + CELL_SIZE - 1, bCol);
            g.method_25294(cx - 1, cy - 1, cx, cy + CELL_SIZE - 1, bCol);
            g.method_25294(cx + CELL_SIZE - 2, cy - 1, cx + CELL_SIZE - 1, cy + CELL_SIZE - 1, bCol);

            if (entry.icon != null) {
                // A failure to render an icon leaves that cell without an icon instead of stopping
                // the frame.
                try { g.method_51427(entry.icon, cx + 2, cy + 2); } catch (Exception ignored) {}
            } else {
                g.method_25294(cx + 2, cy + 2, cx + 18, cy + 18, MODEL_ICON_BG);
                g.method_25294(cx + 3, cy + 3, cx + 17, cy + 17, 0xFF1A0A3A);
                g.method_25300(field_22793, "§dM", cx + 10, cy + 6, TEXT_P);
            }

            if (hov) { hoverMobId = entry.id; hoverMobName = entry.displayName; }
        }
        g.method_44380();

        // Scrollbar
        if (totalRows > visibleRows) {
            int trackH = gridH;
            // Thumb height is proportional but at least 10; with 30 rows, 9 visible and a 205
            // track, it is 205 * 9 / 30 = 61.
            int thumbH = Math.max(10, trackH * visibleRows / totalRows);
            // The thumb moves over the track height minus thumb height, so at the top scroll of 21
            // it ends flush with the track bottom.
            int thumbY = gridY + (totalRows > visibleRows
                ? gridScroll * (trackH - thumbH) / (totalRows - visibleRows) : 0);
            g.method_25294(rightX + rightW - 4, gridY, rightX + rightW - 2, gridY + trackH, SCROLL_BG);
            g.method_25294(rightX + rightW - 4, thumbY, rightX + rightW - 2, thumbY + thumbH, SCROLL_THUMB);
        }
    }

    private void renderBottomBar(class_332 g, int mx, int my) {
        int bY = contentBottom + 6;
        int fx = panelX + 4;

        if (!selectedMobId.isEmpty()) {
            // The selection is looked up across all sources, so the preview stays while filters
            // hide the selected cell.
            MobEntry sel = findEntry(selectedMobId);
            if (sel != null) {
                if (sel.icon != null) {
                    try { g.method_51427(sel.icon, fx, bY); } catch (Exception ignored) {}
                } else if (sel.isModel) {
                    g.method_25294(fx, bY + 2, fx + 16, bY + 14, MODEL_ICON_BG);
                    g.method_25300(field_22793, "§dM", fx + 8, bY + 3, TEXT_P);
                }
            }
        } else {
            // With nothing selected, an arrow hint fills the preview slot.
            g.method_51433(field_22793, "§8←", fx + 2, bY + 4, TEXT_DIM, false);
        }

        int sx = fx + 82;
        g.method_51433(field_22793, "§7dmg",  sx,                         bY + 4, TEXT_DIM, false);
        g.method_51433(field_22793, "§7spd",  sx + 48,                    bY + 4, TEXT_DIM, false);
        g.method_51433(field_22793, "§7hp",   sx + 48 + 52,               bY + 4, TEXT_DIM, false);
        g.method_51433(field_22793, "§7trk",  sx + 48 + 52 + 46,          bY + 4, TEXT_DIM, false);
        g.method_51433(field_22793, "§7W",    sx + 48 + 52 + 46 + 44,     bY + 4, TEXT_DIM, false);
        g.method_51433(field_22793, "§7H",    sx + 48 + 52 + 46 + 44 + 38,bY + 4, TEXT_DIM, false);
    }

    // ── Input ────────────────────────────────────────────────
    @Override
    public boolean method_25402(double mx, double my, int btn) {
        int rowH = 14;
        // Rebuilt with the same filter as renderSourceList, so a click index maps to the row drawn
        // at that position.
        List<String> visible = allSources.stream()
            .filter(s -> sourceFilter.isEmpty() || s.toLowerCase().contains(sourceFilter))
            .collect(Collectors.toList());

        // Source list click
        if (mx >= panelX + 2 && mx < panelX + MOD_COL_W && my >= sourceY && my < contentBottom) {
            // Each row is 14 pixels, so a click 30 pixels below sourceY with scroll 2 picks
            // visible index 2 + 2 = 4.
            int idx = sourceScroll + (int) ((my - sourceY) / rowH);
            if (idx >= 0 && idx < visible.size()) {
                String clicked = visible.get(idx);
                // Clicking the selected source again clears it, which brings back the all-sources
                // grid.
                selectedSource = clicked.equals(selectedSource) ? "" : clicked;
                gridScroll = 0;
                return true;
            }
        }

        // Grid cell click
        List<MobEntry> entries = getFilteredEntries();
        // The rightmost 6 pixels are left out so clicks near the scrollbar never select a cell.
        if (mx >= rightX && mx < rightX + rightW - 6 && my >= gridY && my < contentBottom) {
            int col = (int) ((mx - rightX) / CELL_SIZE);
            int row = (int) ((my - gridY)  / CELL_SIZE);
            if (col >= 0 && col < gridCols) {
                // With scroll 2, row 1 and col 3 at 14 columns, the index is 3 * 14 + 3 = 45 in
                // the filtered list.
                int idx = (gridScroll + row) * gridCols + col;
                if (idx >= 0 && idx < entries.size()) {
                    MobEntry entry  = entries.get(idx);
                    selectedMobId   = entry.id;
                    selectedMobName = entry.displayName;
                    if (nameBox != null) {
                        String autoName = entry.displayName;
                        // Cut to 16 characters, the name box's maximum length.
                        if (autoName.length() > 16) autoName = autoName.substring(0, 16);
                        nameBox.method_1852(autoName);
                    }
                    return true;
                }
            }
        }

        return super.method_25402(mx, my, btn);
    }

    @Override
    public boolean method_25401(double mx, double my, double delta) {
        // A positive wheel delta scrolls up by one row, a negative one down by one.
        int d = delta > 0 ? -1 : 1;
        if (mx >= panelX + 2 && mx < panelX + MOD_COL_W && my >= sourceY && my < contentBottom) {
            sourceScroll = Math.max(0, sourceScroll + d); return true;
        }
        if (mx >= rightX && mx < rightX + rightW && my >= gridY && my < contentBottom) {
            gridScroll = Math.max(0, gridScroll + d); return true;
        }
        return super.method_25401(mx, my, delta);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // Either of these two key codes runs the same add action as the add button, and the key is
        // consumed.
        if (key == 257 || key == 335) { tryAdd(); return true; }
        return super.method_25404(key, scan, mods);
    }

    /**
     * Closing the screen goes through goBack, so the server is asked for a refresh.
     */
    @Override public void method_25419()                  { goBack(); }
    @Override public boolean method_25421()         { return false; }

    // ── Actions ──────────────────────────────────────────────
    private void tryAdd() {
        // Nothing is sent without a selection, or when both the typed name and the mob name are
        // empty.
        if (selectedMobId.isEmpty()) return;
        String name = nameBox.method_1882().trim();
        if (name.isEmpty()) name = selectedMobName;
        if (name.isEmpty()) return;
        // Strips the six-character "model:" prefix, so the server gets a bare model id, or the
        // entity id unchanged.
        String modelId = selectedMobId.startsWith("model:") ? selectedMobId.substring(6) : selectedMobId;
        // Comma-separated payload in fixed field order: name, dmg, spd, hp, track, modelId, hitW,
        // hitH, walk anim, attack anim. Commas are taken out of the name, so no later field shifts.
        String data = name.replace(",", "") + "," + safeVal(dmgBox,"4") + "," + safeVal(spdBox,"0.3")
                    + "," + safeVal(hpBox,"20") + "," + safeVal(trackBox,"24")
                    + "," + modelId
                    + "," + safeVal(hitWBox,"0.6") + "," + safeVal(hitHBox,"1.8")
                    + "," + WALK_ANIMS[walkAnimIdx] + "," + ATTACK_ANIMS[attackAnimIdx];
        class_2540 buf = PacketByteBufs.create();
        // Three strings in order: action name, zone id, payload; goBack keeps the same shape.
        buf.method_10814("variant_add");
        buf.method_10814(zoneId);
        buf.method_10814(data);
        ClientPlayNetworking.send(NpcNetworking.ZONE_PANEL_ACTION, buf);
    }

    private void goBack() {
        class_2540 buf = PacketByteBufs.create();
        // The same three-string shape as tryAdd, with empty zone and payload.
        buf.method_10814("refresh");
        buf.method_10814("");
        buf.method_10814("");
        ClientPlayNetworking.send(NpcNetworking.ZONE_PANEL_ACTION, buf);
    }

    // ── Helpers ──────────────────────────────────────────────
    private List<MobEntry> getFilteredEntries() {
        List<MobEntry> result;
        // With no source chosen, entries from every source are joined in map insertion order, not
        // in allSources order.
        if (selectedSource.isEmpty())
            result = sourceEntries.values().stream().flatMap(Collection::stream)
                .collect(Collectors.toList());
        else
            result = new ArrayList<>(sourceEntries.getOrDefault(selectedSource, Collections.emptyList()));
        if (!mobFilter.isEmpty())
            result = result.stream()
                .filter(e -> e.displayName.toLowerCase().contains(mobFilter)
                          || e.id.toLowerCase().contains(mobFilter))
                .collect(Collectors.toList());
        return result;
    }

    private List<MobEntry> getFilteredEntriesForSource(String source) {
        List<MobEntry> entries = sourceEntries.getOrDefault(source, Collections.emptyList());
        // Without a filter, the stored list is returned directly.
        if (mobFilter.isEmpty()) return entries;
        return entries.stream()
            .filter(e -> e.displayName.toLowerCase().contains(mobFilter)
                      || e.id.toLowerCase().contains(mobFilter))
            .collect(Collectors.toList());
    }

    /**
     * Linear search over all sources; null when the id is no longer loaded.
     */
    private MobEntry findEntry(String id) {
        for (List<MobEntry> list : sourceEntries.values())
            for (MobEntry e : list) if (e.id.equals(id)) return e;
        return null;
    }

    private String safeVal(class_342 box, String fallback) {
        if (box == null) return fallback;
        String val = box.method_1882().trim();
        if (val.isEmpty()) return fallback;
        // Returns the typed text unchanged if it parses as a number, so "1e3" is sent as typed
        // while "abc" falls back to the default.
        try { Double.parseDouble(val); return val; } catch (Exception e) { return fallback; }
    }

    private String truncate(String s, int maxLen) {
        if (s.length() <= maxLen) return s;
        // The result stays at maxLen: a 20-character name at 16 becomes its first 13 characters
        // plus "...".
        return s.substring(0, maxLen - 3) + "...";
    }
}
