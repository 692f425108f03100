/*
 * Lets the player pick any registered item and send it to the server as a drop for one zone, with
 * min, max and chance values. Initialisation groups every item by the method_12836 value of its id
 * and sorts the groups. It then lays out two search boxes, three number boxes and two buttons at
 * fixed offsets from the centered panel. Each render pass reads the shared filter, scroll and
 * selection fields, clamps the scroll values and records the hovered cell, while the mouse and key
 * handlers change those same fields. Adding and leaving both send three strings on
 * NpcNetworking.ZONE_PANEL_ACTION: an action name, the zone id and a payload.
 */
package com.zenlenix.customdynamicnpc.client.gui;

import com.zenlenix.customdynamicnpc.net.NpcNetworking;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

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
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * Pantalla de selección de ítems para agregar drops a una zona.
 *
 * Layout (520x360):
 * ┌──────────────────────────────────────────────────────┐
 * │ HEADER: "⭐ Agregar Drop · zona"                     │
 * ├──────────────┬───────────────────────────────────────┤
 * │ LISTA MODS   │ BUSCAR ITEM + cuadrícula de íconos    │
 * │ (sources)    │ (muchas columnas, scroll vertical)    │
 * ├──────────────┴───────────────────────────────────────┤
 * │ [Item sel] min: [1] max: [1] chance: [1.0]           │
 * │                             [⭐ Agregar] [← Volver]  │
 * └──────────────────────────────────────────────────────┘
 */
@Environment(EnvType.CLIENT)
public class GuiItemPickerScreen extends class_437 {

    // ── Colores ───────────────────────────────────────────────────────────────
    private static final int BG          = 0xFF0D0D1F;   // 1) color de fondo total
    private static final int HEADER_BG   = 0xFF1A0A2E;   // 2) color de fondo del header
    private static final int BORDER      = 0xFF533483;   // 3) borde del panel completo
    private static final int BORDER_DIM  = 0xFF3A2550;   // 4) separadores internos
    private static final int ROW_SEL     = 0xFF2D1A40;   // 5) fila seleccionada (mod o item)
    private static final int ROW_HOV     = 0xFF1C1230;   // 6) fila hover (mod o item)
    private static final int CELL_BG     = 0xFF141414;   // 7) fondo de celda de ítem
    private static final int CELL_BORDER = 0xFF2A1A3A;   // 8) borde de celda de ítem
    private static final int CELL_HOV_BORD = 0xFF5B3F6A; //9) borde celda al hover
    private static final int CELL_SEL_BORD = 0xFFFF8800; //10) borde celda al seleccionar
    private static final int TEXT_W      = 0xFFFFFFFF;   //11)
    private static final int TEXT_DIM    = 0xFF888888;   //12)
    private static final int TEXT_P      = 0xFFAA55FF;   //13) púrpura
    private static final int TEXT_P_HOV  = 0xFFCCAAFF;   //14)
    private static final int TEXT_P_DIM  = 0xFFAAAACC;   //15)
    private static final int TEXT_ORANGE = 0xFFFF8800;   //16) nombre del ítem en la barra inferior
    private static final int SCROLL_BG   = 0xFF1A1A1A;   //17)
    private static final int SCROLL_THUMB= 0xFF5B3F6A;   //18)

    // ── Dimensiones del panel ─────────────────────────────────────────────────
    private static final int PW = 520;
    private static final int PH = 360;
    private static final int HEADER_H  = 28;
    /**
     * The right column starts 8 pixels past MOD_COL_W and is PW - MOD_COL_W - 16 = 354 pixels
     * wide, which at 22 pixels per cell gives 16 grid columns.
     */
    private static final int MOD_COL_W = 150;  // lista de mods (izquierda)
    /**
     * contentBottom sits BOTTOM_H above the panel bottom, so both lists end at panelY + 308.
     */
    private static final int BOTTOM_H  = 52;   // barra inferior con configuración del drop

    // ── Cuadrícula de ítems ───────────────────────────────────────────────────
    private static final int CELL_SIZE = 22;   // tamaño de celda
    // columnas dinámicas — se calculan según el ancho disponible

    // ── Estado ────────────────────────────────────────────────────────────────
    private final String zoneId;

    /** sourceMod -> lista de ItemEntry (id, displayName, icon) */
    private Map<String, List<ItemEntry>> sourceEntries;
    /**
     * Keys of sourceEntries sorted with "minecraft" first and the rest alphabetically; the left
     * list filters this list, not the map.
     */
    private List<String> allSources;

    /**
     * Top-left corner of the panel, set in init and used by rendering and by every hit test.
     */
    private int panelX, panelY;

    // Estado de selección
    private String selectedSource = "";
    /**
     * An empty selectedSource shows items of every source; an empty selectedItemId means nothing
     * is picked, and tryAdd then returns without sending.
     */
    private String selectedItemId = "";
    private String selectedItemName = "";
    /**
     * Starts as class_1799.field_8037; renderBottomBar also checks method_7960 before drawing it.
     */
    private class_1799 selectedItemStack = class_1799.field_8037;

    // Filtros y scroll
    private String sourceFilter = "";
    /**
     * Both filters hold lowercased search text written by the box listeners, so matching only
     * lowercases the candidate side.
     */
    private String itemFilter   = "";
    /**
     * Scroll values count rows, not pixels; the wheel only floors them at 0, and each render pass
     * clamps them to the list length.
     */
    private int sourceScroll = 0;
    private int gridScroll   = 0;
    /**
     * Stays 1 until init recomputes it from rightW.
     */
    private int gridCols     = 1;

    // Hover
    private String hoverItemId   = "";
    /**
     * Written by renderItemGrid for the cell under the mouse and cleared at the start of each grid
     * pass, so the tooltip only shows while a cell is hovered.
     */
    private String hoverItemName = "";

    // Zonas dinámicas
    private int contentTop, contentBottom, rightX, rightW;
    /**
     * Bounds derived in init; drawing and click handling read the same values, so hits line up
     * with what is drawn.
     */
    private int sourceY, sourceH, gridY, gridH;

    // Campos de texto
    private class_342 sourceSearchBox;
    private class_342 itemSearchBox;
    /**
     * Text in these three is only checked, by safeVal, when tryAdd runs.
     */
    private class_342 minBox, maxBox, chanceBox;

    // ── Entrada de ítem ───────────────────────────────────────────────────────
    private static class ItemEntry {
        final String id;          // "minecraft:diamond"
        final String displayName; // "Diamond"
        /**
         * The grid draws this stack; selecting a cell stores method_7972 of it in
         * selectedItemStack.
         */
        final class_1799 icon;

        ItemEntry(String id, String displayName, class_1799 icon) {
            this.id = id;
            this.displayName = displayName;
            this.icon = icon;
        }
    }

    public GuiItemPickerScreen(String zoneId) {
        // The title goes to the base class; the visible header is drawn separately in render with
        // color codes.
        super(class_2561.method_43470("⭐ Agregar Drop · " + zoneId));
        this.zoneId = zoneId;
    }

    // ── Carga de ítems del registro ───────────────────────────────────────────
    private void loadEntries() {
        // LinkedHashMap keeps sources in the order the registry first yields one of their items;
        // the grid uses that order when no source is selected, unlike the sorted left list.
        sourceEntries = new LinkedHashMap<>();

        for (class_1792 item : class_7923.field_41178) {
            // Skips the item equal to class_1802.field_8162 and any item without an id, so neither
            // gets a cell.
            if (item == class_1802.field_8162) continue;
            class_2960 id = class_7923.field_41178.method_10221(item);
            if (id == null) continue;

            String mod = id.method_12836();
            String fullId = id.toString();
            // The name is resolved once to a plain string; search and sorting both use it.
            String name = item.method_7848().getString();
            class_1799 stack = new class_1799(item);

            sourceEntries.computeIfAbsent(mod, k -> new ArrayList<>())
                    .add(new ItemEntry(fullId, name, stack));
        }

        allSources = new ArrayList<>(sourceEntries.keySet());
        // Puts "minecraft" before every other key; keys are unique, so both sides never match it
        // at once. Example: [zeta, minecraft, alpha] becomes [minecraft, alpha, zeta].
        allSources.sort((a, b) -> {
            if (a.equals("minecraft")) return -1;
            if (b.equals("minecraft")) return 1;
            return a.compareTo(b);
        });
        // Ordenar ítems por nombre dentro de cada mod
        sourceEntries.values().forEach(list ->
                list.sort(Comparator.comparing(e -> e.displayName.toLowerCase())));
    }

    // ── Init ──────────────────────────────────────────────────────────────────
    @Override
    protected void method_25426() {
        super.method_25426();
        // The entry map is rebuilt on every init call.
        loadEntries();

        // Centers the panel; with a screen width of 854, panelX is (854 - 520) / 2 = 167.
        panelX = (this.field_22789 - PW) / 2;
        panelY = (this.field_22790 - PH) / 2;
        contentTop    = panelY + HEADER_H;
        contentBottom = panelY + PH - BOTTOM_H;
        rightX = panelX + MOD_COL_W + 8;
        rightW = PW - MOD_COL_W - 16;

        // Boxes sit 3 pixels below the header and lists start 18 below that, so listTop = panelY +
        // 49 and both lists get 308 - 49 = 259 pixels of height.
        int searchY = contentTop + 3;

        // Caja de búsqueda de mod
        sourceSearchBox = new class_342(field_22793,
                panelX + 4, searchY, MOD_COL_W - 4, 14, class_2561.method_43470(""));
        sourceSearchBox.method_1880(32);
        sourceSearchBox.method_47404(class_2561.method_43470("§8buscar mod..."));
        // Each edit lowercases the text into sourceFilter and returns the list to the top, because
        // the old scroll row may not exist in the shorter list.
        sourceSearchBox.method_1863(v -> {
            sourceFilter = v.toLowerCase();
            sourceScroll = 0;
        });
        method_37063(sourceSearchBox);

        // Caja de búsqueda de ítem
        itemSearchBox = new class_342(field_22793,
                rightX, searchY, rightW - 2, 14, class_2561.method_43470(""));
        itemSearchBox.method_1880(64);
        itemSearchBox.method_47404(class_2561.method_43470("§8buscar item..."));
        // Changing the item search returns the grid to row 0; it also changes the counts shown
        // beside each source.
        itemSearchBox.method_1863(v -> {
            itemFilter = v.toLowerCase();
            gridScroll = 0;
        });
        method_37063(itemSearchBox);

        // Zonas de las listas
        int listTop = searchY + 18;
        sourceY = listTop;
        sourceH = contentBottom - listTop;
        gridY   = listTop;
        gridH   = contentBottom - listTop;

        // Math.max keeps at least one column for the divisions in renderItemGrid and the click
        // index.
        gridCols = Math.max(1, rightW / CELL_SIZE);

        // Barra inferior
        int bY = contentBottom + 8;
        int fx = panelX + 24;  // dejar espacio para ícono de ítem seleccionado

        // renderBottomBar rebuilds this lx as panelX + 4 + 20 + 160 = panelX + 184. addLabel draws
        // nothing, so moving a box means moving its label coordinates there too.
        int lx = fx + 160;
        addLabel("min:", lx, bY + 4);
        // Min and max accept 4 characters and chance 5, with defaults 1, 1 and 1.0.
        minBox    = mkBox(lx + 22, bY + 2, 28, "1", 4);
        addLabel("max:", lx + 56, bY + 4);
        maxBox    = mkBox(lx + 78, bY + 2, 28, "1", 4);
        addLabel("chance:", lx + 114, bY + 4);
        chanceBox = mkBox(lx + 150, bY + 2, 34, "1.0", 5);

        // Botones
        method_37063(class_4185.method_46430(
                        class_2561.method_43470("§6⭐ Agregar"), b -> tryAdd())
                .method_46434(panelX + PW - 156, bY, 74, 18)
                .method_46431());
        // Both buttons are 74 pixels wide at bY; Agregar ends 4 pixels left of Volver, which ends
        // 4 pixels inside the panel's right edge.
        method_37063(class_4185.method_46430(
                        class_2561.method_43470("§7← Volver"), b -> goBack())
                .method_46434(panelX + PW - 78, bY, 74, 18)
                .method_46431());
    }

    /**
     * Has no effect when called; its arguments are not used.
     */
    private void addLabel(String text, int x, int y) {
        // Las etiquetas se dibujan manualmente en renderBottomBar()
    }

    /**
     * Creates a 14-pixel-high box, caps its length, writes the default only when it is non-empty,
     * and registers the box before returning it.
     */
    private class_342 mkBox(int x, int y, int w, String def, int maxLen) {
        class_342 b = new class_342(field_22793, x, y, w, 14, class_2561.method_43470(""));
        b.method_1880(maxLen);
        if (!def.isEmpty()) b.method_1852(def);
        method_37063(b);
        return b;
    }

    // ── Render ────────────────────────────────────────────────────────────────
    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Draw order matters: panel, lists and bottom bar first, then super draws the registered
        // widgets on top, then the tooltip.
        method_25420(ctx);

        // Right and bottom edges of the panel.
        int pr = panelX + PW, pb = panelY + PH;

        // Fondo e borde
        ctx.method_25294(panelX - 2, panelY - 2, pr + 2, pb + 2, BORDER);
        // The border rectangle is 2 pixels larger on each side, so filling BG over the inner area
        // leaves a 2-pixel frame.
        ctx.method_25294(panelX, panelY, pr, pb, BG);
        // Header
        ctx.method_25294(panelX, panelY, pr, panelY + HEADER_H, HEADER_BG);
        ctx.method_25294(panelX, panelY + HEADER_H - 1, pr, panelY + HEADER_H, BORDER);
        // x = 260 is PW / 2, the panel's horizontal middle.
        ctx.method_25300(field_22793, "§6⭐ §fAgregar Drop · §e" + zoneId,
                panelX + 260, panelY + 10, TEXT_W);

        // Separadores verticales
        ctx.method_25294(panelX + MOD_COL_W + 3, contentTop,
                panelX + MOD_COL_W + 5, contentBottom, BORDER_DIM);
        // Separador horizontal sobre la barra inferior
        ctx.method_25294(panelX + 2, contentBottom,
                pr - 2, contentBottom + 1, BORDER_DIM);

        // Lista izquierda: mods
        renderSourceList(ctx, mx, my);

        // Cuadrícula derecha: ítems
        renderItemGrid(ctx, mx, my);

        // Barra inferior
        renderBottomBar(ctx, mx, my);

        super.method_25394(ctx, mx, my, delta);

        // Tooltip del ítem en hover (renderizado después para estar encima)
        if (!hoverItemName.isEmpty()) {
            List<class_2561> tooltip = new ArrayList<>();
            tooltip.add(class_2561.method_43470("§f" + hoverItemName));
            tooltip.add(class_2561.method_43470("§8" + hoverItemId));
            ctx.method_51437(field_22793, tooltip, Optional.empty(), mx, my);
        }
    }

    // ── Lista de mods (izquierda) ─────────────────────────────────────────────
    private void renderSourceList(class_332 ctx, int mx, int my) {
        // Same filter as the click handler builds, so row indexes match between drawing and
        // clicking.
        List<String> visible = allSources.stream()
                .filter(s -> sourceFilter.isEmpty() || s.toLowerCase().contains(sourceFilter))
                .collect(Collectors.toList());

        int rowH = 14;
        // With sourceH = 259, 18 full rows fit.
        int maxVisible = sourceH / rowH;
        // Example: 25 matching sources allow at most 25 - 18 = 7, so a wheel value of 10 becomes
        // 7; with 10 sources it becomes 0.
        sourceScroll = Math.max(0, Math.min(sourceScroll,
                Math.max(0, visible.size() - maxVisible)));

        // Clips drawing to the list area so the extra partial row is cut at contentBottom;
        // method_44380 after the loop ends the clip.
        ctx.method_44379(panelX + 2, sourceY, panelX + MOD_COL_W + 2, contentBottom);

        for (int i = sourceScroll; i < Math.min(visible.size(), sourceScroll + maxVisible + 1); i++) {
            String src = visible.get(i);
            int y = sourceY + (i - sourceScroll) * rowH;
            boolean hov = mx >= panelX + 2 && mx < panelX + MOD_COL_W && my >= y && my < y + rowH;
            boolean sel = src.equals(selectedSource);

            // 0 means no fill, so rows that are neither hovered nor selected show the panel color.
            int bg = sel ? ROW_SEL : hov ? ROW_HOV : 0;
            if (bg != 0) ctx.method_25294(panelX + 2, y, panelX + MOD_COL_W + 1, y + rowH - 1, bg);

            // Contar ítems en este mod (filtrados por búsqueda)
            int itemCount = getFilteredEntriesForSource(src).size();
            // A 20-character source name becomes its first 15 characters plus "...".
            String label = truncate(src, 18) + " §8(" + itemCount + ")";
            int col = sel ? TEXT_ORANGE : hov ? TEXT_P_HOV : TEXT_P_DIM;
            ctx.method_51433(field_22793, label, panelX + 4, y + 2, col, false);
        }
        ctx.method_44380();
    }

    // ── Cuadrícula de ítems (derecha) ─────────────────────────────────────────
    private void renderItemGrid(class_332 ctx, int mx, int my) {
        // With no source selected this holds every item from all sources.
        List<ItemEntry> entries = getFilteredEntries();

        // Example: 100 entries over 16 columns give ceil(6.25) = 7 rows.
        int totalRows = (int) Math.ceil((double) entries.size() / gridCols);
        // With gridH = 259, 11 full rows fit.
        int visibleRows = gridH / CELL_SIZE;
        // Example: 50 rows allow a scroll of at most 50 - 11 = 39.
        gridScroll = Math.max(0, Math.min(gridScroll, Math.max(0, totalRows - visibleRows)));

        ctx.method_44379(rightX, gridY, rightX + rightW, contentBottom);

        hoverItemId   = "";
        hoverItemName = "";

        // First entry of the top visible row; with gridScroll 2 and 16 columns it is entry 32.
        int startIdx = gridScroll * gridCols;
        for (int i = startIdx; i < entries.size(); i++) {
            int row = (i - startIdx) / gridCols;
            int col = (i - startIdx) % gridCols;
            // One row past visibleRows is still drawn so a partly visible bottom row shows, cut by
            // the clip.
            if (row >= visibleRows + 1) break;

            ItemEntry entry = entries.get(i);
            // Each cell takes 22 pixels: a 20-pixel body at a 1-pixel offset, with the border in
            // the pixel around it.
            int cx = rightX + col * CELL_SIZE + 1;
            int cy = gridY  + row * CELL_SIZE + 1;

            // The my < contentBottom check keeps the clipped bottom row from reporting a hover,
            // and a tooltip, below the visible area.
            boolean hov = mx >= cx && mx < cx + CELL_SIZE - 2 && my >= cy && my < cy + CELL_SIZE - 2
                    && my < contentBottom;
            boolean sel = entry.id.equals(selectedItemId);

            // Fondo de celda
            int bg = sel ? ROW_SEL : hov ? ROW_HOV : CELL_BG;
            ctx.method_25294(cx, cy, cx + CELL_SIZE - 2, cy + CELL_SIZE - 2, bg);

            // Borde de celda
            int bCol = sel ? CELL_SEL_BORD : hov ? CELL_HOV_BORD : CELL_BORDER;
            ctx.method_25294(cx - 1, cy - 1, cx + CELL_SIZE - 1, cy,            bCol); // arriba
            ctx.method_25294(cx - 1, cy + CELL_SIZE - 2, cx + CELL_SIZE - 1, cy + CELL_SIZE - 1, bCol); // abajo
            ctx.method_25294(cx - 1, cy - 1,     cx,    cy + CELL_SIZE - 1, bCol); // izq
            ctx.method_25294(cx + CELL_SIZE - 2, cy - 1, cx + CELL_SIZE - 1, cy + CELL_SIZE - 1, bCol); // der

            // Ícono (escala natural 16x16, centrado en 20x20)
            try {
                // A failing icon is ignored, and the loop goes on to the remaining cells.
                ctx.method_51427(entry.icon, cx + 2, cy + 2);
            } catch (Exception ignored) {}

            if (hov) {
                hoverItemId   = entry.id;
                hoverItemName = entry.displayName;
            }
        }

        // The clip ends here so the scroll bar below is not cut.
        ctx.method_44380();

        // Barra de scroll vertical de la cuadrícula
        if (totalRows > visibleRows) {
            int trackH = gridH;
            // Thumb height is proportional to the visible share with a 10-pixel minimum; 50 rows
            // and 11 visible give 259 * 11 / 50 = 56.
            int thumbH = Math.max(10, trackH * visibleRows / totalRows);
            // Maps scroll 0 to gridY and the largest scroll to the track end; with 50 rows, scroll
            // 39 gives 39 * (259 - 56) / 39 = 203, so the thumb ends at gridY + 259.
            int thumbY = gridY + (totalRows > visibleRows
                    ? gridScroll * (trackH - thumbH) / (totalRows - visibleRows) : 0);
            ctx.method_25294(rightX + rightW - 4, gridY, rightX + rightW - 2, gridY + trackH, SCROLL_BG);
            ctx.method_25294(rightX + rightW - 4, thumbY, rightX + rightW - 2, thumbY + thumbH, SCROLL_THUMB);
        }
    }

    // ── Barra inferior ────────────────────────────────────────────────────────
    private void renderBottomBar(class_332 ctx, int mx, int my) {
        // Same bY as init's bottom bar, 8 pixels below contentBottom.
        int bY = contentBottom + 8;
        int fx = panelX + 4;

        // Ítem seleccionado
        if (!selectedItemId.isEmpty() && !selectedItemStack.method_7960()) {
            try { ctx.method_51427(selectedItemStack, fx, bY); } catch (Exception ignored) {}
            // Nombre del ítem (recortado)
            String name = selectedItemName;
            // Names over 20 characters keep the first 20 plus "...", so 25 characters show as 23.
            if (name.length() > 20) name = name.substring(0, 20) + "...";
            ctx.method_51433(field_22793, "§e" + name, fx + 20, bY + 4, TEXT_ORANGE, false);
        } else {
            ctx.method_51433(field_22793, "§8Select an item...", fx + 2, bY + 4, TEXT_DIM, false);
        }

        // Etiquetas de los campos min/max/chance, at the lx of init, whose fx is panelX + 24
        int lx = fx + 20 + 160;
        ctx.method_51433(field_22793, "§7min:", lx,       bY + 4, TEXT_DIM, false);
        ctx.method_51433(field_22793, "§7max:", lx + 56,  bY + 4, TEXT_DIM, false);
        ctx.method_51433(field_22793, "§7chance:", lx + 114, bY + 4, TEXT_DIM, false);
    }

    // ── Input ─────────────────────────────────────────────────────────────────
    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Must equal the 14 used in renderSourceList for clicks to land on the drawn row.
        int rowH = 14;

        // Clic en lista de mods
        List<String> visible = allSources.stream()
                .filter(s -> sourceFilter.isEmpty() || s.toLowerCase().contains(sourceFilter))
                .collect(Collectors.toList());
        // The row index is the scroll offset plus the pixel offset divided by 14; a click 30
        // pixels below sourceY with scroll 5 picks row 5 + 2 = 7.
        if (mx >= panelX + 2 && mx < panelX + MOD_COL_W && my >= sourceY && my < contentBottom) {
            int idx = sourceScroll + (int)((my - sourceY) / rowH);
            if (idx >= 0 && idx < visible.size()) {
                String clicked = visible.get(idx);
                // Clicking the selected source again clears it, which shows all sources.
                selectedSource = clicked.equals(selectedSource) ? "" : clicked;
                // The grid returns to the top because the new list differs in length.
                gridScroll = 0;
                return true;
            }
        }

        // Clic en cuadrícula de ítems
        List<ItemEntry> entries = getFilteredEntries();
        // The rightmost 6 pixels, which hold the scroll bar, are excluded, so clicking the bar
        // picks no item.
        if (mx >= rightX && mx < rightX + rightW - 6 && my >= gridY && my < contentBottom) {
            int col = (int)((mx - rightX) / CELL_SIZE);
            int row = (int)((my - gridY)  / CELL_SIZE);
            if (col >= 0 && col < gridCols) {
                // Example: scroll 2, row 3, column 5 with 16 columns gives (2 + 3) * 16 + 5 = 85.
                int idx = (gridScroll + row) * gridCols + col;
                if (idx >= 0 && idx < entries.size()) {
                    ItemEntry entry = entries.get(idx);
                    selectedItemId    = entry.id;
                    selectedItemName  = entry.displayName;
                    selectedItemStack = entry.icon.method_7972();
                    return true;
                }
            }
        }

        // Clicks outside both lists, including those on text boxes and buttons, go to the base
        // class.
        return super.method_25402(mx, my, button);
    }

    @Override
    public boolean method_25401(double mx, double my, double v) {
        // A positive delta moves up one row and any other value moves down one.
        int d = v > 0 ? -1 : 1;
        if (mx >= panelX + 2 && mx < panelX + MOD_COL_W && my >= sourceY && my < contentBottom) {
            // Only floored at 0 here; renderSourceList trims values past the end on the next
            // frame.
            sourceScroll = Math.max(0, sourceScroll + d);
            return true;
        }
        // The wheel uses the full rightW width, unlike the click area.
        if (mx >= rightX && mx < rightX + rightW && my >= gridY && my < contentBottom) {
            gridScroll = Math.max(0, gridScroll + d);
            return true;
        }
        return super.method_25401(mx, my, v);
    }

    /**
     * The Enter check runs before the base class sees the key, so Enter adds even while a text box
     * is focused.
     */
    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // Enter / Enter del teclado numérico agregan el drop
        if (key == 257 || key == 335) { tryAdd(); return true; }
        // ESC cierra la pantalla, lo que vuelve al panel anterior
        return super.method_25404(key, scan, mods);
    }

    // ── Acciones ──────────────────────────────────────────────────────────────
    private void tryAdd() {
        // Sends nothing without a selection. Example: minecraft:diamond with boxes 2, 5 and 0.25
        // gives "minecraft:diamond,2,5,0.25"; invalid box text falls back to 1, 1 or 1.0.
        if (selectedItemId.isEmpty()) return;
        // Formato: "itemId,min,max,chance"
        String data = selectedItemId + "," +
                safeVal(minBox,    "1") + "," +
                safeVal(maxBox,    "1") + "," +
                safeVal(chanceBox, "1.0");
        // Three strings in order: action, zone id, payload. The screen stays open and keeps its
        // selection, so the same item can be added again.
        class_2540 out = PacketByteBufs.create();
        out.method_10814("drop_add");
        out.method_10814(zoneId);
        out.method_10814(data);
        ClientPlayNetworking.send(NpcNetworking.ZONE_PANEL_ACTION, out);
    }

    private void goBack() {
        // Volver al panel anterior pidiendo un refresh al servidor
        class_2540 out = PacketByteBufs.create();
        // Same three-string layout as tryAdd, with zone and payload left empty.
        out.method_10814("refresh");
        out.method_10814("");
        out.method_10814("");
        ClientPlayNetworking.send(NpcNetworking.ZONE_PANEL_ACTION, out);
    }

    @Override
    public void method_25419() {
        // Closing does not call the base class; it only sends the refresh request.
        goBack();
    }

    // ── Utilidades ────────────────────────────────────────────────────────────
    private List<ItemEntry> getFilteredEntries() {
        // A new list is returned on each path, so callers never change the map's lists through it.
        List<ItemEntry> result;
        if (selectedSource.isEmpty()) {
            // Order follows the map's insertion order, not allSources.
            result = sourceEntries.values().stream()
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());
        } else {
            // An unknown source gives an empty list.
            result = new ArrayList<>(sourceEntries.getOrDefault(selectedSource, Collections.emptyList()));
        }
        // An item matches when its lowercased name or id contains the search text.
        if (!itemFilter.isEmpty()) {
            result = result.stream()
                    .filter(e -> e.displayName.toLowerCase().contains(itemFilter)
                            || e.id.toLowerCase().contains(itemFilter))
                    .collect(Collectors.toList());
        }
        return result;
    }

    /**
     * With an empty search this returns the map's own list; its only caller here reads just the
     * size.
     */
    private List<ItemEntry> getFilteredEntriesForSource(String source) {
        List<ItemEntry> entries = sourceEntries.getOrDefault(source, Collections.emptyList());
        if (itemFilter.isEmpty()) return entries;
        return entries.stream()
                .filter(e -> e.displayName.toLowerCase().contains(itemFilter)
                        || e.id.toLowerCase().contains(itemFilter))
                .collect(Collectors.toList());
    }

    /**
     * Accepts whatever Double.parseDouble parses and returns the trimmed text unchanged, so "2.5"
     * is sent for min as typed; blank or unparseable text, or a null box, gives the fallback.
     */
    private String safeVal(class_342 box, String fallback) {
        if (box == null) return fallback;
        String val = box.method_1882().trim();
        if (val.isEmpty()) return fallback;
        try { Double.parseDouble(val); return val; }
        catch (Exception e) { return fallback; }
    }

    /**
     * maxLen must be at least 3; a 20-character string with maxLen 18 becomes its first 15
     * characters plus "...".
     */
    private String truncate(String s, int maxLen) {
        if (s.length() <= maxLen) return s;
        return s.substring(0, maxLen - 3) + "...";
    }

    /**
     * Answers false unconditionally for this base-class query.
     */
    @Override
    public boolean method_25421() { return false; }
}
