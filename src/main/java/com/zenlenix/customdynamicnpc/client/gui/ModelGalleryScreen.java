/*
 * Shows every model id as a card in a scrollable grid inside a centred panel. Each card has a live
 * entity preview, a shortened name and a loaded mark, and selecting a card opens a detail pane
 * with action buttons. The layout method builds one preview entity per model index, works out
 * maxScroll from the row count and from whether a card is selected, clamps scrollOffset and
 * rebuilds the buttons. The click handler reruns it whenever the selection changes, because the
 * detail pane takes 140 pixels away from the grid. Drawing, clicking and dragging each recompute
 * the same grid geometry from the shared fields, so their formulas must stay in step.
 */
package com.zenlenix.customdynamicnpc.client.gui;

import com.zenlenix.customdynamicnpc.client.model.ClientModelManager;
import com.zenlenix.customdynamicnpc.entity.ModEntities;
import com.zenlenix.customdynamicnpc.entity.NpcEntity;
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
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_490;

/**
 * Model gallery that shows all available models in a scrollable grid of cards.
 * Each card displays a 3D preview of the model, its name and a loaded indicator.
 * Clicking a model selects it and shows a detail panel at the bottom.
 */
@Environment(EnvType.CLIENT)
public class ModelGalleryScreen extends class_437 {

    // ── Color palette ──────────────────────────────────────────────────
    private static final int BG_PANEL = 0xFF0F0F22;
    private static final int CARD_BG = 0xFF1A1A30;
    private static final int CARD_HOVER = 0xFF252545;
    private static final int CARD_SELECTED = 0xFF2A3A60;
    private static final int CARD_BORDER = 0xFF444466;
    private static final int SELECT_BORDER = 0xFF66AAFF;
    private static final int HEADER_BG = 0xFF0F3460;
    private static final int DETAIL_BG = 0xFF0D0D1F;
    private static final int PREVIEW_BG = 0xFF080818;
    private static final int BORDER_COLOR = 0xFF533483;
    private static final int BORDER_SUBTLE = 0xFF333355;

    private static final int TEXT_WHITE = 0xFFFFFFFF;
    private static final int TEXT_YELLOW = 0xFFFFE066;
    private static final int TEXT_PURPLE = 0xFFDA77F2;
    private static final int TEXT_GRAY = 0xFFAAAAAA;
    private static final int TEXT_CYAN = 0xFF66D9EF;
    private static final int TEXT_GREEN = 0xFF66FF66;
    private static final int TEXT_RED = 0xFFFF6666;
    private static final int TEXT_DIM = 0xFF666688;

    private static final int SCROLLBAR_BG = 0xFF0A0A15;
    private static final int SCROLLBAR_THUMB = 0xFF533483;

    // ── Layout ─────────────────────────────────────────────────────────
    private static final int PANEL_WIDTH = 500;
    /**
     * Upper limit only; the layout also caps the panel at window height minus 20.
     */
    private static final int PANEL_HEIGHT_MAX = 400;
    private static final int HEADER_HEIGHT = 28;
    /**
     * Cards are placed on a 96-pixel column pitch (width plus gap) and a 116-pixel row pitch
     * (height plus gap).
     */
    private static final int CARD_WIDTH = 90;
    private static final int CARD_HEIGHT = 110;
    private static final int CARD_GAP = 6;
    private static final int SCROLLBAR_WIDTH = 8;
    private static final int PADDING = 8;
    /**
     * Subtracted from the bottom of the grid, in layout, drawing, clicking and dragging alike,
     * whenever selectedCard is not negative.
     */
    private static final int DETAIL_PANEL_HEIGHT = 140;

    /**
     * List order defines card indices, and previewEntities uses the same indices; the delete
     * button removes entries from this very list.
     */
    private final List<String> modelIds;
    /**
     * May be null, in which case Back closes the screen and Re-upload does nothing.
     */
    private final class_437 parentScreen;

    /**
     * Set by the layout method; drawing and hit testing read these, so layout must run first.
     */
    private int panelLeft;
    private int panelTop;
    private int panelHeight;

    /**
     * Pixels the grid is scrolled down; every writer clamps it to the range 0 to maxScroll.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private boolean draggingScrollbar = false;
    /**
     * Reset to -1 at the start of each frame and set to the card under the pointer while drawing.
     */
    private int hoveredCard = -1;
    /**
     * Index into modelIds; -1 means no selection, and it is always set or cleared together with
     * selectedModelId.
     */
    private int selectedCard = -1;
    private String selectedModelId = null;

    // Entities for 3D preview
    private final List<NpcEntity> previewEntities = new ArrayList<>();
    /**
     * Larger copy shown in the detail pane; rebuilt by updateDetailPreview and nulled on deselect
     * or delete.
     */
    private NpcEntity detailPreviewEntity = null;

    public ModelGalleryScreen(List<String> modelIds, class_437 parentScreen) {
        super(class_2561.method_43470("Model Gallery"));
        this.modelIds = modelIds;
        this.parentScreen = parentScreen;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // For example, a window 300 pixels high gives a 280-pixel panel, and the panel is centred
        // both ways.
        panelHeight = Math.min(PANEL_HEIGHT_MAX, this.field_22790 - 20);
        panelLeft = (this.field_22789 - PANEL_WIDTH) / 2;
        panelTop = (this.field_22790 - panelHeight) / 2;

        // Create preview entities for each model
        previewEntities.clear();
        // Without a world no entities are created, the list stays empty and every card falls back
        // to the "?" mark.
        if (this.field_22787 != null && this.field_22787.field_1687 != null) {
            for (String modelId : modelIds) {
                try {
                    NpcEntity entity = new NpcEntity(ModEntities.NPC, this.field_22787.field_1687);
                    entity.setModelId(modelId);
                    entity.setSkinId("default");
                    entity.setNpcName(modelId);
                    previewEntities.add(entity);
                } catch (Exception e) {
                    // Adding null keeps each entity at the same index as its model id, so later
                    // lookups by card index stay aligned.
                    previewEntities.add(null);
                }
            }
        }

        int cols = getColumns();
        // Example: 10 models in 4 columns make 3 rows, so the content is 3*116+6 = 354 pixels. In
        // a 400-pixel panel the view is 372 pixels with no selection (maxScroll 0) and 232 with
        // one (maxScroll 122).
        int rows = (int) Math.ceil((double) modelIds.size() / cols);
        int bottomReserved = selectedCard >= 0 ? DETAIL_PANEL_HEIGHT : 0;
        int contentHeight = rows * (CARD_HEIGHT + CARD_GAP) + CARD_GAP;
        int viewHeight = panelHeight - HEADER_HEIGHT - bottomReserved;
        maxScroll = Math.max(0, contentHeight - viewHeight);
        // Needed because selecting a card shrinks the view, which can leave the old offset past
        // the new maximum.
        scrollOffset = Math.min(scrollOffset, maxScroll);

        rebuildButtons();
    }

    /**
     * Removes every widget and adds them again from the current selection; layout calls it, so
     * each selection change redraws the button set.
     */
    private void rebuildButtons() {
        this.method_37067();

        // Close button
        this.method_37063(class_4185.method_46430(class_2561.method_43470("§cX"), button -> this.method_25419())
                .method_46434(panelLeft + PANEL_WIDTH - 24, panelTop + 3, 20, 20)
                .method_46431());

        // Back button: returns to the parent screen, or closes if there is none
        this.method_37063(class_4185.method_46430(class_2561.method_43470("← Back"), button -> {
                    // Switches straight to the stored screen instead of closing this one.
                    if (parentScreen != null) {
                        this.field_22787.method_1507(parentScreen);
                    } else {
                        this.method_25419();
                    }
                })
                .method_46434(panelLeft + PANEL_WIDTH - 72, panelTop + 3, 44, 20)
                .method_46431());

        // Detail buttons for selected model
        if (selectedCard >= 0 && selectedModelId != null) {
            // Same top edge the drawing code uses for the detail pane, so the buttons line up with
            // its contents.
            int detailTop = panelTop + panelHeight - DETAIL_PANEL_HEIGHT;

            // The "player" id gets only the reload button, with no delete or re-upload.
            boolean isPlayer = selectedModelId.equals("player");

            // Action buttons column
            int bx = panelLeft + 140;
            int btnH = 16;
            int gap = 3;
            // Buttons stack downward from here, each 16 pixels tall with 3 pixels between rows.
            int r1 = detailTop + 38;

            this.method_37063(class_4185.method_46430(class_2561.method_43470("§b↻ Reload Models"),
                    button -> sendPanelAction("reload_models", new UUID(0, 0), ""))
                    .method_46434(bx, r1, 100, btnH).method_46431());
            r1 += btnH + gap;

            if (!isPlayer) {
                this.method_37063(class_4185.method_46430(class_2561.method_43470("§c§l✗ Delete Model"),
                        button -> {
                            // Order matters: the request is sent, the id is removed from the local
                            // list, the selection is cleared, and layout reruns so previews
                            // realign by index and maxScroll drops the detail pane.
                            sendPanelAction("delete_model", new UUID(0, 0), selectedModelId);
                            modelIds.remove(selectedModelId);
                            selectedCard = -1;
                            selectedModelId = null;
                            detailPreviewEntity = null;
                            method_25426();
                        })
                        .method_46434(bx, r1, 100, btnH).method_46431());
            }

            if (!isPlayer) {
                this.method_37063(class_4185.method_46430(class_2561.method_43470("§e⬆ Re-upload"),
                        button -> {
                            // Sends the user back to the parent screen to upload again; with no
                            // parent the click does nothing.
                            if (parentScreen != null) {
                                this.field_22787.method_1507(parentScreen);
                            }
                        })
                        .method_46434(bx + 104, r1, 80, btnH).method_46431());
            }

            // Runs only while something is selected, which keeps the large preview in step with
            // selectedModelId after every rebuild.
            updateDetailPreview();
        }
    }

    /**
     * 500 - 16 - 8 = 476 usable pixels, and 476 / 96 = 4 whole columns; the floor of 1 keeps later
     * divisions by the column count safe.
     */
    private int getColumns() {
        int usable = PANEL_WIDTH - PADDING * 2 - SCROLLBAR_WIDTH;
        return Math.max(1, usable / (CARD_WIDTH + CARD_GAP));
    }

    /**
     * Builds a new entity for the selected id, the same way layout builds card previews; a failed
     * construction or missing world leaves the pane without a figure.
     */
    private void updateDetailPreview() {
        if (selectedModelId != null && this.field_22787 != null && this.field_22787.field_1687 != null) {
            try {
                detailPreviewEntity = new NpcEntity(ModEntities.NPC, this.field_22787.field_1687);
                detailPreviewEntity.setModelId(selectedModelId);
                detailPreviewEntity.setSkinId("default");
                detailPreviewEntity.setNpcName(selectedModelId);
            } catch (Exception e) {
                detailPreviewEntity = null;
            }
        } else {
            detailPreviewEntity = null;
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float partialTick) {
        // Draws in layers: backdrop, panel, header, clipped grid, scrollbar, detail pane, then the
        // superclass last so its widgets sit on top.
        this.method_25420(context);

        // ── Main panel background ──────────────────────────────────────
        context.method_25294(panelLeft - 2, panelTop - 2, panelLeft + PANEL_WIDTH + 2, panelTop + panelHeight + 2, BORDER_COLOR);
        context.method_25294(panelLeft, panelTop, panelLeft + PANEL_WIDTH, panelTop + panelHeight, BG_PANEL);

        // ── Header ─────────────────────────────────────────────────────
        context.method_25294(panelLeft, panelTop, panelLeft + PANEL_WIDTH, panelTop + HEADER_HEIGHT, HEADER_BG);
        context.method_51433(this.field_22793, "§l§6🗃 Model Gallery §r§7│ " + modelIds.size() + " models",
                panelLeft + PADDING, panelTop + 9, TEXT_WHITE, true);

        // ── Grid area ──────────────────────────────────────────────────
        int bottomReserved = selectedCard >= 0 ? DETAIL_PANEL_HEIGHT : 0;
        int gridTop = panelTop + HEADER_HEIGHT;
        int gridBottom = panelTop + panelHeight - bottomReserved;
        int gridHeight = gridBottom - gridTop;
        int cols = getColumns();

        int gridInnerLeft = panelLeft + PADDING;
        // Limits card drawing to the grid rectangle, so cards scrolled under the header or detail
        // pane are cut off; the matching call after the loop ends this.
        context.method_44379(panelLeft, gridTop, panelLeft + PANEL_WIDTH - PADDING, gridBottom);

        hoveredCard = -1;
        for (int i = 0; i < modelIds.size(); i++) {
            int row = i / cols;
            int col = i % cols;
            int cardX = gridInnerLeft + col * (CARD_WIDTH + CARD_GAP);
            // Row 0 starts one gap below the header, and each row moves down 116 pixels minus the
            // scroll offset. Cards lying entirely above or below the grid are skipped.
            int cardY = gridTop + CARD_GAP + row * (CARD_HEIGHT + CARD_GAP) - scrollOffset;

            // Skip cards fully outside visible area
            if (cardY + CARD_HEIGHT < gridTop || cardY > gridBottom) continue;

            // Vertical hover is clamped to the grid, so the hidden part of a half-visible card
            // does not react.
            boolean isHover = mouseX >= cardX && mouseX < cardX + CARD_WIDTH
                    && mouseY >= Math.max(cardY, gridTop) && mouseY < Math.min(cardY + CARD_HEIGHT, gridBottom);
            boolean isSelected = (i == selectedCard);

            if (isHover) hoveredCard = i;

            // ── Card background ────────────────────────────────────────
            int bg = isSelected ? CARD_SELECTED : isHover ? CARD_HOVER : CARD_BG;
            context.method_25294(cardX, cardY, cardX + CARD_WIDTH, cardY + CARD_HEIGHT, bg);

            // ── Card border ────────────────────────────────────────────
            int borderCol = isSelected ? SELECT_BORDER : CARD_BORDER;
            // Four 1-pixel strips along the top, bottom, left and right edges form the outline.
            context.method_25294(cardX, cardY, cardX + CARD_WIDTH, cardY + 1, borderCol);
            context.method_25294(cardX, cardY + CARD_HEIGHT - 1, cardX + CARD_WIDTH, cardY + CARD_HEIGHT, borderCol);
            context.method_25294(cardX, cardY, cardX + 1, cardY + CARD_HEIGHT, borderCol);
            context.method_25294(cardX + CARD_WIDTH - 1, cardY, cardX + CARD_WIDTH, cardY + CARD_HEIGHT, borderCol);

            // ── 3D preview area ────────────────────────────────────────
            String modelId = modelIds.get(i);
            int cx = cardX + CARD_WIDTH / 2;
            int previewBottom = cardY + CARD_HEIGHT - 24;

            // The size check covers an empty preview list after layout found no world.
            if (i < previewEntities.size() && previewEntities.get(i) != null) {
                try {
                    // Offsets from the pointer to the card centre and a point near the card top
                    // are passed to the entity drawing, so the figure turns toward the mouse.
                    float lookX = cx - mouseX;
                    float lookY = (cardY + 25) - mouseY;
                    class_490.method_2486(context, cx, previewBottom, 28,
                            lookX, lookY, previewEntities.get(i));
                } catch (Exception ignored) {
                    // The same "?" fallback as a missing entity is used if drawing throws.
                    context.method_25300(this.field_22793, "§8?", cx, cardY + 40, TEXT_GRAY);
                }
            } else {
                context.method_25300(this.field_22793, "§8?", cx, cardY + 40, TEXT_GRAY);
            }

            // ── Label ──────────────────────────────────────────────────
            String displayName = modelId.length() > 11 ? modelId.substring(0, 9) + ".." : modelId;
            // Ids of up to 11 characters are shown whole, and longer ones are cut to 9 plus two
            // dots, so a 12-character id shows 9 letters then "..". The "player" id gets its own
            // colour.
            int nameColor = modelId.equals("player") ? TEXT_CYAN : TEXT_PURPLE;
            context.method_25300(this.field_22793, displayName, cx, cardY + CARD_HEIGHT - 20,
                    nameColor);

            // ── Status indicator (loaded/not) ──────────────────────────
            boolean loaded = modelId.equals("player") || ClientModelManager.getInstance().hasModel(modelId);
            // "player" always counts as loaded; any other id depends on ClientModelManager having
            // geometry for it.
            String status = loaded ? "§a✓" : "§c✗";
            context.method_25300(this.field_22793, status, cx, cardY + CARD_HEIGHT - 10, TEXT_GRAY);
        }

        // Empty state
        if (modelIds.isEmpty()) {
            // Drawn inside the clipped grid, centred vertically in it.
            context.method_25300(this.field_22793, "§eNo models available",
                    panelLeft + PANEL_WIDTH / 2, gridTop + gridHeight / 2 - 10, TEXT_YELLOW);
            context.method_25300(this.field_22793, "§7Upload models from the staff panel",
                    panelLeft + PANEL_WIDTH / 2, gridTop + gridHeight / 2 + 4, TEXT_GRAY);
        }

        context.method_44380();

        // ── Scrollbar ──────────────────────────────────────────────────
        if (maxScroll > 0) {
            // Drawn only when content overflows; it occupies the rightmost 8 pixels of the panel.
            int sbX = panelLeft + PANEL_WIDTH - SCROLLBAR_WIDTH;
            context.method_25294(sbX, gridTop, sbX + SCROLLBAR_WIDTH, gridBottom, SCROLLBAR_BG);
            float scrollRatio = (float) scrollOffset / maxScroll;
            // Thumb height is proportional to the visible share of the content, with a minimum of
            // 20. With a 232-pixel grid and maxScroll 122 this gives 232/354*232, about 152
            // pixels.
            int thumbH = Math.max(20, (int) ((float) gridHeight / (gridHeight + maxScroll) * gridHeight));
            // The thumb moves across the 80 pixels that remain in the track, in proportion to
            // scrollOffset / maxScroll.
            int thumbY = gridTop + (int) (scrollRatio * (gridHeight - thumbH));
            context.method_25294(sbX + 1, thumbY, sbX + SCROLLBAR_WIDTH - 1, thumbY + thumbH, SCROLLBAR_THUMB);
        }

        // ── Detail panel ───────────────────────────────────────────────
        if (selectedCard >= 0 && selectedModelId != null) {
            int detailTop = panelTop + panelHeight - DETAIL_PANEL_HEIGHT;

            // Separator
            context.method_25294(panelLeft, detailTop, panelLeft + PANEL_WIDTH, detailTop + 1, BORDER_COLOR);

            // Background
            context.method_25294(panelLeft, detailTop + 1, panelLeft + PANEL_WIDTH, panelTop + panelHeight, DETAIL_BG);

            boolean isPlayer = selectedModelId.equals("player");
            // Loaded means geometry is present and hasTex means a texture is present; "player"
            // passes both checks without a lookup.
            boolean isLoaded = isPlayer || ClientModelManager.getInstance().hasModel(selectedModelId);
            boolean hasTex = isPlayer || ClientModelManager.getInstance().getTexture(selectedModelId) != null;

            // Title
            context.method_51433(this.field_22793, "§l§6▶ §d" + selectedModelId,
                    panelLeft + PADDING, detailTop + 5, TEXT_PURPLE, true);

            // ── Large preview ──────────────────────────────────────────
            int pvL = panelLeft + 4;
            int pvR = panelLeft + 128;
            int pvT = detailTop + 18;
            int pvB = panelTop + panelHeight - 4;
            context.method_25294(pvL, pvT, pvR, pvB, PREVIEW_BG);
            // Border
            context.method_25294(pvL, pvT, pvR, pvT + 1, BORDER_SUBTLE);
            context.method_25294(pvL, pvB - 1, pvR, pvB, BORDER_SUBTLE);
            context.method_25294(pvL, pvT, pvL + 1, pvB, BORDER_SUBTLE);
            context.method_25294(pvR - 1, pvT, pvR, pvB, BORDER_SUBTLE);

            // Drawn with size 42 against 28 on the cards, and any exception only leaves the box
            // empty.
            if (detailPreviewEntity != null) {
                int pcx = (pvL + pvR) / 2;
                int pby = pvB - 6;
                float lx = pcx - mouseX;
                float ly = (pvT + 30) - mouseY;
                try {
                    class_490.method_2486(context, pcx, pby, 42, lx, ly, detailPreviewEntity);
                } catch (Exception ignored) {}
            }

            // Info
            int infoX = panelLeft + 140;
            // This column starts at the same x as the action buttons, from 20 pixels under the
            // pane top.
            int infoY = detailTop + 20;
            context.method_51433(this.field_22793, "§7ID: §f" + selectedModelId, infoX, infoY, TEXT_WHITE, true);

            String loadedStr = isLoaded ? "§a✓ Loaded" : "§c✗ Not loaded";
            context.method_51433(this.field_22793, loadedStr, infoX + 180, infoY, TEXT_GRAY, true);
            infoY += 12;

            String geoStr = isLoaded ? "§a✓ Geometry" : "§c✗ Geometry";
            String texStr = hasTex ? "§a✓ Texture" : "§e⚠ No Texture";
            context.method_51433(this.field_22793, geoStr + "  " + texStr, infoX, infoY, TEXT_GRAY, true);
            infoY += 12;

            // The note explains why the player model offers no delete or re-upload buttons.
            if (isPlayer) {
                context.method_51433(this.field_22793, "§8Built-in player model (cannot edit/delete)",
                        infoX, infoY, TEXT_DIM, false);
            }

            int statusY = panelTop + panelHeight - 16;
            if (!isPlayer) {
                context.method_51433(this.field_22793, "§8Click §cDelete§8 to remove, §eRe-upload§8 to replace",
                        infoX, statusY, TEXT_DIM, false);
            }
        }

        // Called last so the buttons render above the custom panel.
        super.method_25394(context, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so a button never also selects a card.
        if (super.method_25402(mouseX, mouseY, button)) return true;

        int bottomReserved = selectedCard >= 0 ? DETAIL_PANEL_HEIGHT : 0;
        int gridTop = panelTop + HEADER_HEIGHT;
        int gridBottom = panelTop + panelHeight - bottomReserved;

        // Scrollbar
        if (maxScroll > 0) {
            // Pressing anywhere in the track starts a drag; the scroll position changes only on
            // the following drag events.
            int sbX = panelLeft + PANEL_WIDTH - SCROLLBAR_WIDTH;
            if (mouseX >= sbX && mouseX < sbX + SCROLLBAR_WIDTH
                    && mouseY >= gridTop && mouseY < gridBottom) {
                draggingScrollbar = true;
                return true;
            }
        }

        // The scrollbar column is excluded, and only points inside the visible grid are tested
        // against cards.
        if (mouseX >= panelLeft && mouseX < panelLeft + PANEL_WIDTH - SCROLLBAR_WIDTH
                && mouseY >= gridTop && mouseY < gridBottom) {
            int cols = getColumns();
            int gridInnerLeft = panelLeft + PADDING;
            for (int i = 0; i < modelIds.size(); i++) {
                int row = i / cols;
                int col = i % cols;
                int cardX = gridInnerLeft + col * (CARD_WIDTH + CARD_GAP);
                // Same placement formula as drawing, so a click lands on the card drawn under the
                // pointer.
                int cardY = gridTop + CARD_GAP + row * (CARD_HEIGHT + CARD_GAP) - scrollOffset;
                if (mouseX >= cardX && mouseX < cardX + CARD_WIDTH
                        && mouseY >= cardY && mouseY < cardY + CARD_HEIGHT) {
                    // Clicking the selected card again clears the selection; any other card
                    // replaces it.
                    if (selectedCard == i) {
                        selectedCard = -1;
                        selectedModelId = null;
                        detailPreviewEntity = null;
                    } else {
                        selectedCard = i;
                        selectedModelId = modelIds.get(i);
                    }
                    // Layout reruns so maxScroll, the detail buttons and the large preview follow
                    // the new selection.
                    method_25426();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // The pointer position maps straight onto the track, not relative to the grab point. For
        // example, halfway down a 232-pixel grid with maxScroll 122 gives an offset of 61, clamped
        // to 0 to maxScroll.
        if (draggingScrollbar && maxScroll > 0) {
            int gridTop = panelTop + HEADER_HEIGHT;
            int bottomReserved = selectedCard >= 0 ? DETAIL_PANEL_HEIGHT : 0;
            int gridBottom = panelTop + panelHeight - bottomReserved;
            int gridHeight = gridBottom - gridTop;
            float ratio = (float) (mouseY - gridTop) / gridHeight;
            scrollOffset = Math.max(0, Math.min((int) (ratio * maxScroll), maxScroll));
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Any release ends a drag, whatever button it was.
        draggingScrollbar = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        // Each wheel unit scrolls 30 pixels, with positive delta moving up. The result is clamped,
        // and the event is always reported as handled.
        scrollOffset -= (int) (delta * 30);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        return true;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void sendPanelAction(String action, UUID npcId, String extraData) {
        // Fields are written in the order action, UUID, extra string, and the receiver must read
        // them in that order.
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(action);
        buf.method_10797(npcId);
        buf.method_10814(extraData);
        ClientPlayNetworking.send(NpcNetworking.STAFF_PANEL_ACTION, buf);
    }
}
