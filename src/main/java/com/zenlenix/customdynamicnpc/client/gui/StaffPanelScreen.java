/*
 * Client-side screen that lists NPC entries in a scrollable panel and lets staff spawn, edit, move
 * and remove them and upload model files, sending edits to the server as packets through
 * sendPanelAction or doUpload. method_25426 computes the panel position and maxScroll and then
 * calls rebuildButtons, which recreates the widgets from the current fields. Value edits such as
 * rename, state, model, wander, hitbox and rotation change the selected NpcEntry locally, send a
 * packet and rebuild, so the labels show the new value at once. The bottom of the panel holds
 * either the upload drawer or the selected NPC's detail drawer, and the render and mouse handlers
 * each recompute the list bounds from showUploadPanel and selectedNpc with the same formula. File
 * pickers run on background threads and pass their results to the main thread through
 * field_22787.execute before any upload field is written.
 */
package com.zenlenix.customdynamicnpc.client.gui;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenlenix.customdynamicnpc.compression.CompressionUtil;
import com.zenlenix.customdynamicnpc.entity.ModEntities;
import com.zenlenix.customdynamicnpc.entity.NpcEntity;
import com.zenlenix.customdynamicnpc.net.NpcNetworking;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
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
import net.minecraft.class_490;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * The staff panel GUI for managing DNPC entities.
 * <p>
 * Features:
 * <ul>
 *   <li>Expandable detail drawer with NPC preview (3D entity render)</li>
 *   <li>Hitbox adjustment (width/height buttons)</li>
 *   <li>Model rotation control</li>
 *   <li>Rename field</li>
 *   <li>Wander toggle</li>
 *   <li>Model upload panel (.bbmodel, .geo.json, texture.png, animation)</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public class StaffPanelScreen extends class_437 {

    // ─── Color constants ────────────────────────────────────────────
    private static final int PANEL_BG = 0xFF121228;
    private static final int HEADER_BG = 0xFF0F3460;
    private static final int TOOLBAR_BG = 0xFF161636;
    private static final int ROW_EVEN = 0xFF16213E;
    private static final int ROW_ODD = 0xFF1A1A2E;
    private static final int ROW_HOVER = 0xFF1E3A5F;
    private static final int ROW_SELECTED = 0xFF253565;
    /**
     * Used for the outer panel frame, the accent strip on the selected row, and the separator
     * lines at the top of the detail and upload drawers.
     */
    private static final int BORDER_COLOR = 0xFF533483;
    private static final int BORDER_SUBTLE = 0xFF333355;
    private static final int DETAIL_BG = 0xFF0D0D1F;
    private static final int TEXT_WHITE = 0xFFFFFFFF;
    private static final int TEXT_YELLOW = 0xFFFFE066;
    private static final int TEXT_CYAN = 0xFF66D9EF;
    private static final int TEXT_GREEN = 0xFF66FF66;
    private static final int TEXT_RED = 0xFFFF6666;
    private static final int TEXT_PURPLE = 0xFFDA77F2;
    private static final int TEXT_GRAY = 0xFFAAAAAA;
    private static final int TEXT_DIM = 0xFF666688;
    private static final int SCROLLBAR_BG = 0xFF0A0A15;
    private static final int SCROLLBAR_THUMB = 0xFF533483;
    private static final int PREVIEW_BG = 0xFF080818;

    // ─── Layout constants ───────────────────────────────────────────
    private static final int PANEL_WIDTH = 460;
    /**
     * The real height is min(440, screen height − 30), so the panel shrinks on short windows; on a
     * 400 px tall screen panelHeight becomes 370 and panelTop becomes 15.
     */
    private static final int PANEL_HEIGHT_MAX = 440;
    private static final int HEADER_HEIGHT = 26;
    private static final int TOOLBAR_HEIGHT = 44;
    /**
     * Each row draws four text lines at offsets 4, 15, 26 and 36 from its top, and a one-pixel
     * separator on its last pixel, so row content fits inside these 48 pixels.
     */
    private static final int ROW_HEIGHT = 48;
    private static final int SCROLL_BAR_WIDTH = 8;
    private static final int PADDING = 6;
    /**
     * Only one of DETAIL_HEIGHT or UPLOAD_HEIGHT is reserved at the bottom of the panel at a time,
     * and the upload drawer takes precedence when both could apply.
     */
    private static final int DETAIL_HEIGHT = 220;
    private static final int UPLOAD_HEIGHT = 110;

    // ─── State ──────────────────────────────────────────────────────
    private final List<NpcEntry> npcs;
    /**
     * availableModels and availableStates are indexed by modelCycleIndex and stateCycleIndex; the
     * cycle buttons wrap those indices modulo the list size.
     */
    private final List<String> availableModels;
    private final List<String> availableStates;
    /**
     * These are set in method_25426 and stay zero until it runs; every drawing and hit-test
     * position is an offset from panelLeft and panelTop.
     */
    private int panelLeft, panelTop, panelHeight;
    /**
     * Pixel offset of the list content; the wheel and drag handlers clamp it to the range
     * 0..maxScroll.
     */
    private int scrollOffset = 0;
    /**
     * Content height minus visible list height, floored at zero; zero means everything fits and
     * the scrollbar is neither drawn nor clickable.
     */
    private int maxScroll = 0;
    private boolean draggingScrollbar = false;

    // Selected NPC for detail view
    private int selectedNpcIndex = -1;
    /**
     * selectedNpc and selectedNpcIndex are changed together; -1 and null mean nothing is selected,
     * and a non-null selectedNpc is what makes the detail drawer and the waypoint buttons appear.
     */
    private NpcEntry selectedNpc = null;

    // Model cycling
    private int modelCycleIndex = 0;
    /**
     * stateCycleIndex follows the selected NPC's position in availableStates, falling back to 0
     * when the current state is not in the list.
     */
    private int stateCycleIndex = 0;

    // Spawn name input
    private class_342 spawnNameBox;

    // Upload panel
    private boolean showUploadPanel = false;
    /**
     * This box is recreated on every rebuild; rebuildButtons reads its text before replacing it,
     * so the typed model ID survives the rebuild.
     */
    private class_342 uploadModelIdBox;
    /**
     * These arrays hold the bytes that will be sent, which may be the compressed form rather than
     * the raw file contents.
     */
    private byte[] uploadGeoBytes = null;
    private byte[] uploadTextureBytes = null;
    private byte[] uploadAnimBytes = null;
    /**
     * The file names are used only for labels and status text; shortName trims them for the picker
     * buttons.
     */
    private String uploadGeoName = null;
    private String uploadTextureName = null;
    private String uploadAnimName = null;
    /**
     * Status text for the upload drawer, including § formatting codes; null hides the line.
     */
    private String uploadStatus = null;

    // NPC preview rendering
    private NpcEntity previewEntity = null;
    /**
     * Holds "modelId:skinId" for the entity in previewEntity, so updatePreviewEntity can skip
     * rebuilding the entity when neither value has changed.
     */
    private String previewCacheKey = null; // modelId+skinId to detect changes

    // Rename
    private class_342 detailRenameBox = null;

    /**
     * Mutable row record for one NPC. The screen writes straight into its public fields when staff
     * change a value, so the list row and the detail drawer reflect the edit before any server
     * data comes back.
     */
    public static class NpcEntry {
        public UUID id;
        public String name;
        public String skinId;
        public String modelId;
        public String state;
        public boolean invulnerable;
        public boolean canWander;
        public float hitboxW;
        public float hitboxH;
        public float modelRotation;
        public double x, y, z;
        public String dimension;

        public NpcEntry(UUID id, String name, String skinId, String modelId, String state,
                        boolean invulnerable, boolean canWander, float hitboxW, float hitboxH,
                        float modelRotation, double x, double y, double z, String dimension) {
            this.id = id;
            this.name = name;
            this.skinId = skinId;
            this.modelId = modelId;
            this.state = state;
            this.invulnerable = invulnerable;
            this.canWander = canWander;
            this.hitboxW = hitboxW;
            this.hitboxH = hitboxH;
            this.modelRotation = modelRotation;
            this.x = x;
            this.y = y;
            this.z = z;
            this.dimension = dimension;
        }
    }

    /**
     * The three lists are stored as given rather than copied; the model list is also passed on to
     * ModelGalleryScreen, so both screens share the same instance.
     */
    public StaffPanelScreen(List<NpcEntry> npcs, List<String> availableModels, List<String> availableStates) {
        super(class_2561.method_43470("DNPC Staff Panel"));
        this.npcs = npcs;
        this.availableModels = availableModels;
        this.availableStates = availableStates;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Height is fitted to the window first, and then the panel is centred both ways using the
        // fixed width and the fitted height.
        panelHeight = Math.min(PANEL_HEIGHT_MAX, this.field_22790 - 30);
        panelLeft = (this.field_22789 - PANEL_WIDTH) / 2;
        panelTop = (this.field_22790 - panelHeight) / 2;

        // Same reserved-height formula as in the render and mouse handlers; if one changes, the
        // list bounds drawn and the list bounds clicked will disagree.
        int bottomRes = showUploadPanel ? UPLOAD_HEIGHT : (selectedNpc != null ? DETAIL_HEIGHT : 0);
        int listContentHeight = npcs.size() * ROW_HEIGHT;
        int listViewHeight = panelHeight - HEADER_HEIGHT - TOOLBAR_HEIGHT - bottomRes;
        // Example: panelHeight 440 with the detail drawer open gives a view of 440 − 26 − 44 − 220
        // = 150 px; five NPCs take 240 px, so maxScroll = 90. scrollOffset is not reclamped here,
        // only in the wheel and drag handlers.
        maxScroll = Math.max(0, listContentHeight - listViewHeight);

        // Widget positions depend on panelLeft, panelTop and panelHeight, so the layout must be
        // computed before this call.
        rebuildButtons();
    }

    /**
     * Recreates every widget from the screen's fields: the header buttons, both toolbar rows, and
     * then either the upload drawer controls or the detail drawer controls. Button labels bake in
     * the current values, such as hitbox size and rotation, so any code that changes those values
     * calls this again to refresh them.
     */
    private void rebuildButtons() {
        // Runs first so that repeated rebuilds start again rather than stacking duplicate widgets
        // on top of the old ones.
        method_37067();

        // ─── Close button ───
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("§cX"),
                btn -> method_25419()
        ).method_46434(panelLeft + PANEL_WIDTH - 24, panelTop + 3, 20, 20).method_46431());

        // ─── Refresh button ───
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("↻"),
                btn -> sendPanelAction("refresh_panel", new UUID(0, 0), "")
        ).method_46434(panelLeft + PANEL_WIDTH - 48, panelTop + 3, 20, 20).method_46431());

        // ─── Toolbar row ───
        int toolbarY = panelTop + HEADER_HEIGHT + 3;
        // Toolbar controls are placed at fixed offsets from this x: the name field is 110 px wide,
        // and buttons start at +114, +174, +246, +330 and +402.
        int tx = panelLeft + PADDING;

        // Spawn name field
        spawnNameBox = new class_342(this.field_22793, tx, toolbarY, 110, 18, class_2561.method_43470("Name"));
        // Names are capped at 32 characters, the same limit as the rename box in the detail
        // drawer.
        spawnNameBox.method_1880(32);
        // Because the field is rebuilt, any partly typed spawn name resets to "NPC" whenever
        // another action triggers rebuildButtons.
        spawnNameBox.method_1852("NPC");
        spawnNameBox.method_47404(class_2561.method_43470("NPC name..."));
        this.method_37063(spawnNameBox);

        // Spawn button
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("§a+ Spawn"),
                btn -> {
                    // A blank or whitespace-only name is replaced with "NPC", so the spawn
                    // packet's extraData is not empty.
                    String name = spawnNameBox.method_1882().trim();
                    if (name.isEmpty()) name = "NPC";
                    sendPanelAction("spawn", new UUID(0, 0), name);
                }
        ).method_46434(tx + 114, toolbarY, 56, 18).method_46431());

        // Reload models button
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("↻ Models"),
                btn -> sendPanelAction("reload_models", new UUID(0, 0), "")
        ).method_46434(tx + 174, toolbarY, 68, 18).method_46431());

        // Model gallery button
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("§d🗃 " + availableModels.size() + " models"),
                btn -> this.field_22787.method_1507(new ModelGalleryScreen(availableModels, this))
        ).method_46434(tx + 246, toolbarY, 80, 18).method_46431());

        // Upload panel toggle
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470(showUploadPanel ? "§c✕ Upload" : "§a⬆ Upload"),
                btn -> {
                    // Opening the upload drawer drops the selection and the preview, so the detail
                    // and upload drawers do not compete for the bottom area.
                    showUploadPanel = !showUploadPanel;
                    if (showUploadPanel) {
                        selectedNpc = null;
                        selectedNpcIndex = -1;
                        previewEntity = null;
                        previewCacheKey = null;
                    }
                    // Calls method_25426 rather than rebuildButtons because the reserved height
                    // changed, which changes maxScroll as well as the widget layout.
                    method_25426();
                }
        ).method_46434(tx + 330, toolbarY, 68, 18).method_46431());

        // GUI Presets button
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("§dGUI Presets"),
                btn -> this.field_22787.method_1507(new GuiPresetListScreen(this))
        ).method_46434(tx + 402, toolbarY, 48, 18).method_46431());

        // ─── Second toolbar row: Mob scanner ───
        int toolbarY2 = toolbarY + 22;
        // The extraData "8" matches the 8 m shown on the label; the action is not tied to any
        // selected NPC.
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("§6⚡ Scan Mob (8m)"),
                btn -> sendPanelAction("scan_mob", new UUID(0, 0), "8")
        ).method_46434(tx, toolbarY2, 90, 16).method_46431());

        // Waypoint buttons for the selected NPC (if any)
        if (selectedNpc != null) {
            // The waypoint buttons appear only while an NPC is selected, because each one sends
            // the selected NPC's id.
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("§a+WP"),
                    btn -> sendPanelAction("add_waypoint", selectedNpc.id, "")
            ).method_46434(tx + 96, toolbarY2, 32, 16).method_46431());
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("§cClr Path"),
                    btn -> sendPanelAction("clear_waypoints", selectedNpc.id, "")
            ).method_46434(tx + 132, toolbarY2, 54, 16).method_46431());
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("§ePath Loop"),
                    btn -> sendPanelAction("toggle_path_loop", selectedNpc.id, "")
            ).method_46434(tx + 190, toolbarY2, 60, 16).method_46431());
        }

        // ─── Upload panel buttons ───
        if (showUploadPanel) {
            // The upload drawer occupies the last UPLOAD_HEIGHT pixels of the panel; its controls
            // sit at upTop + 18 and upTop + 40.
            int upTop = panelTop + panelHeight - UPLOAD_HEIGHT;
            int ux = panelLeft + PADDING;

            // Model ID field
            String modelId = uploadModelIdBox != null ? uploadModelIdBox.method_1882() : "my_model";
            // On the first build the box starts as "my_model"; after that it takes the text read
            // from the previous instance just above.
            uploadModelIdBox = new class_342(this.field_22793, ux + 60, upTop + 18, 105, 16,
                    class_2561.method_43470("Model ID"));
            // The 64-character cap matches the maximum length used when doUpload writes the model
            // ID into the packet.
            uploadModelIdBox.method_1880(64);
            uploadModelIdBox.method_1852(modelId);
            uploadModelIdBox.method_47404(class_2561.method_43470("model_id"));
            this.method_37063(uploadModelIdBox);

            // ── Unified bbmodel picker (primary) ──
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("§e§l⬆ .bbmodel"),
                    btn -> pickBbModelFile()
            ).method_46434(ux + 170, upTop + 18, 85, 16).method_46431());

            // ── Individual file pickers (split workflow) ──
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("§8or"),
                    btn -> {} // visual separator
            ).method_46434(ux + 259, upTop + 18, 20, 16).method_46431());

            // The label switches to a check mark and the shortened file name once a geometry file
            // is held, and returns to "Geo..." after Clear or a successful send.
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470(uploadGeoName != null ? "§a✔ " + shortName(uploadGeoName) : "§7Geo..."),
                    btn -> pickFile("Select Geometry (.geo.json)", "*.json", "geo")
            ).method_46434(ux + 283, upTop + 18, 75, 16).method_46431());

            // pickBbModelFile clears this slot when the picked file is a Blockbench model, so the
            // texture label can revert after a .bbmodel pick.
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470(uploadTextureName != null ? "§a✔ " + shortName(uploadTextureName) : "§7Tex..."),
                    btn -> pickFile("Select Texture (.png)", "*.png", "texture")
            ).method_46434(ux + 362, upTop + 18, 75, 16).method_46431());

            // ── Animation + upload button row ──
            // Animation picker
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470(uploadAnimName != null ? "§a✔ " + shortName(uploadAnimName) : "§7Anim..."),
                    btn -> pickFile("Select Animation (.json)", "*.json", "anim")
            ).method_46434(ux + 60, upTop + 40, 75, 16).method_46431());

            // Upload button
            boolean canUpload = (uploadGeoBytes != null || uploadTextureBytes != null);
            // canUpload is captured when the button is built; every path that changes the geo or
            // texture bytes calls rebuildButtons afterwards, so the captured value is refreshed.
            // An animation on its own is not enough to enable the upload.
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470(canUpload ? "§a§l⬆ Upload" : "§8⬆ Upload"),
                    btn -> { if (canUpload) doUpload(); }
            ).method_46434(ux + 140, upTop + 40, 90, 16).method_46431());

            // Clear button
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("§7Clear"),
                    btn -> {
                        // Clear resets all three file slots and the status, but leaves the model
                        // ID box as it is.
                        uploadGeoBytes = null; uploadGeoName = null;
                        uploadTextureBytes = null; uploadTextureName = null;
                        uploadAnimBytes = null; uploadAnimName = null;
                        uploadStatus = null;
                        rebuildButtons();
                    }
            ).method_46434(ux + 234, upTop + 40, 50, 16).method_46431());
        }

        // ─── Detail panel buttons ───
        if (selectedNpc != null && !showUploadPanel) {
            // The detail drawer fills the last DETAIL_HEIGHT pixels; its control rows are laid out
            // downward from detailTop.
            int detailTop = panelTop + panelHeight - DETAIL_HEIGHT;
            // Preview area is ~120px wide on the left; controls start after that
            int previewW = 120;
            // Places the controls to the right of the 120 px preview box drawn in method_25394: bx
            // = panelLeft + 130.
            int bx = panelLeft + previewW + PADDING + 4;
            int btnW = 55;
            int btnH = 16;
            int gap = 4;
            // rightEdge = panelLeft + 446; the Remove and GUI buttons are right-aligned against
            // it.
            int rightEdge = panelLeft + PANEL_WIDTH - PADDING - SCROLL_BAR_WIDTH; // leave room for potential scrollbar

            // ── Row 0: Rename field + button ──
            int r0 = detailTop + 4;
            // The rename box is prefilled with the current name on every rebuild, so unsent edits
            // are lost when another detail button rebuilds the widgets.
            class_342 renameBox = new class_342(this.field_22793, bx, r0, 120, 14,
                    class_2561.method_43470("Rename"));
            renameBox.method_1880(32);
            renameBox.method_1852(selectedNpc.name);
            renameBox.method_47404(class_2561.method_43470("New name..."));
            this.method_37063(renameBox);
            // Kept in a field so the Rename button's lambda reads the box from the latest rebuild.
            detailRenameBox = renameBox;

            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("§aRename"),
                    btn -> {
                        if (detailRenameBox != null) {
                            String newName = detailRenameBox.method_1882().trim();
                            // Empty names after trimming are ignored; otherwise the local entry is
                            // renamed first, so the list shows the new name without waiting for
                            // the server.
                            if (!newName.isEmpty()) {
                                selectedNpc.name = newName;
                                sendPanelAction("rename", selectedNpc.id, newName);
                            }
                        }
                    }
            ).method_46434(bx + 124, r0, 50, 14).method_46431());

            // ── Row 1: Action buttons ──
            int r1 = detailTop + 22;
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("§aTp To"),
                    btn -> sendPanelAction("tp_to_npc", selectedNpc.id, "")
            ).method_46434(bx, r1, btnW, btnH).method_46431());

            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("§bTp Here"),
                    btn -> sendPanelAction("tp_npc_here", selectedNpc.id, "")
            ).method_46434(bx + btnW + gap, r1, btnW, btnH).method_46431());

            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("State: " + getCurrentStateName()),
                    btn -> {
                        // With no known states the button does nothing. Otherwise the index wraps:
                        // with 3 states and index 2, the next press selects index 0.
                        if (availableStates.isEmpty()) return;
                        stateCycleIndex = (stateCycleIndex + 1) % availableStates.size();
                        String newState = availableStates.get(stateCycleIndex);
                        selectedNpc.state = newState;
                        sendPanelAction("set_state", selectedNpc.id, newState);
                        // The rebuild refreshes the button label, which comes from
                        // getCurrentStateName.
                        rebuildButtons();
                    }
            ).method_46434(bx + (btnW + gap) * 2, r1, btnW + 28, btnH).method_46431());

            // ── Row 2: Model cycle + Toggles ──
            int r2 = r1 + btnH + gap;
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("Model: " + getCurrentModelName()),
                    btn -> {
                        // Wraps the same way as the state cycle; the new model ID is written to
                        // the entry and sent as extraData of "set_model".
                        if (availableModels.isEmpty()) return;
                        modelCycleIndex = (modelCycleIndex + 1) % availableModels.size();
                        String newModel = availableModels.get(modelCycleIndex);
                        selectedNpc.modelId = newModel;
                        sendPanelAction("set_model", selectedNpc.id, newModel);
                        // Clearing the key makes updatePreviewEntity build a fresh entity with the
                        // new model, rather than reusing the cached one.
                        previewCacheKey = null; // force model reload
                        updatePreviewEntity();
                        rebuildButtons();
                    }
            ).method_46434(bx, r2, btnW + 28, btnH).method_46431());

            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470(selectedNpc.canWander ? "§aWander ON" : "§cWander OFF"),
                    btn -> {
                        // The flag is flipped locally for the label, while the packet carries no
                        // value, only the action name and the NPC id.
                        selectedNpc.canWander = !selectedNpc.canWander;
                        sendPanelAction("toggle_wander", selectedNpc.id, "");
                        rebuildButtons();
                    }
            ).method_46434(bx + btnW + 32, r2, btnW + 12, btnH).method_46431());

            // ── Row 3: Quick animations ──
            int r3 = r2 + btnH + gap;
            // These buttons send the animation name as extraData and change no local state.
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("Play: idle"),
                    btn -> sendPanelAction("play_anim", selectedNpc.id, "idle")
            ).method_46434(bx, r3, btnW, btnH).method_46431());

            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("Play: walk"),
                    btn -> sendPanelAction("play_anim", selectedNpc.id, "walk")
            ).method_46434(bx + btnW + gap, r3, btnW, btnH).method_46431());

            // ── Row 4: Hitbox controls ──
            int r4 = r3 + btnH + gap + 4;
            // Width: [W-] value [W+]
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("W−"),
                    btn -> adjustHitbox(-0.1f, 0)
            ).method_46434(bx, r4, 24, btnH).method_46431());
            // The value buttons in the hitbox and rotation rows do nothing when clicked; they only
            // display the current number, rebuilt after each adjustment.
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470(String.format("§bW:%.1f", selectedNpc.hitboxW)),
                    btn -> {}
            ).method_46434(bx + 26, r4, 40, btnH).method_46431());
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("W+"),
                    btn -> adjustHitbox(0.1f, 0)
            ).method_46434(bx + 68, r4, 24, btnH).method_46431());

            // Height: [H-] value [H+]
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("H−"),
                    btn -> adjustHitbox(0, -0.1f)
            ).method_46434(bx + 100, r4, 24, btnH).method_46431());
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470(String.format("§bH:%.1f", selectedNpc.hitboxH)),
                    btn -> {}
            ).method_46434(bx + 126, r4, 40, btnH).method_46431());
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("H+"),
                    btn -> adjustHitbox(0, 0.1f)
            ).method_46434(bx + 168, r4, 24, btnH).method_46431());

            // ── Row 5: Rotation controls ──
            int r5 = r4 + btnH + gap + 2;
            // The rotation row steps by ±15 and ±45 degrees; adjustRotation wraps the result into
            // 0–360.
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("§e◀◀45"),
                    btn -> adjustRotation(-45f)
            ).method_46434(bx, r5, 35, btnH).method_46431());
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("§e◀15"),
                    btn -> adjustRotation(-15f)
            ).method_46434(bx + 37, r5, 30, btnH).method_46431());
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470(String.format("§b%.0f°", selectedNpc.modelRotation)),
                    btn -> {}
            ).method_46434(bx + 69, r5, 42, btnH).method_46431());
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("§e15▶"),
                    btn -> adjustRotation(15f)
            ).method_46434(bx + 113, r5, 30, btnH).method_46431());
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("§e45▶▶"),
                    btn -> adjustRotation(45f)
            ).method_46434(bx + 145, r5, 35, btnH).method_46431());

            // ── Remove + GUI Preset buttons (right side) ──
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("§c§lRemove"),
                    btn -> {
                        // The removal is sent before the selection is cleared, because the packet
                        // needs selectedNpc.id; method_25426 then recomputes maxScroll without the
                        // detail drawer.
                        sendPanelAction("remove", selectedNpc.id, "");
                        selectedNpc = null;
                        selectedNpcIndex = -1;
                        previewEntity = null;
                        previewCacheKey = null;
                        method_25426();
                    }
            ).method_46434(rightEdge - 56, r5, 56, btnH).method_46431());

            // GUI Preset editor button
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("§dGUI"),
                    btn -> this.field_22787.method_1507(new GuiPresetListScreen(this, selectedNpc.id, selectedNpc.name))
            ).method_46434(rightEdge - 56 - 38, r5, 34, btnH).method_46431());

            // ── Generate NPC preview entity ──
            updatePreviewEntity();
        }
    }

    // ─── Hitbox Adjustment ──────────────────────────────────────────

    private void adjustHitbox(float dw, float dh) {
        // Does nothing without a selection; width is clamped to 0.1–5.0 and height to 0.1–10.0, so
        // a width of 0.1 minus 0.1 stays at 0.1.
        if (selectedNpc == null) return;
        float newW = Math.max(0.1f, Math.min(5.0f, selectedNpc.hitboxW + dw));
        float newH = Math.max(0.1f, Math.min(10.0f, selectedNpc.hitboxH + dh));
        selectedNpc.hitboxW = newW;
        selectedNpc.hitboxH = newH;
        // Locale.ROOT forces '.' as the decimal mark, so the payload is like "0.6,1.8"; with a
        // comma-decimal locale it would become "0,6,1,8" and the comma that separates width and
        // height would be ambiguous.
        sendPanelAction("set_hitbox", selectedNpc.id, String.format(Locale.ROOT, "%.1f,%.1f", newW, newH));
        rebuildButtons();
    }

    private void adjustRotation(float delta) {
        if (selectedNpc == null) return;
        // Java's % keeps the sign of the dividend, so 30 − 45 gives −15 here and the next line
        // turns it into 345; 350 + 15 gives 365 % 360 = 5.
        float newRot = (selectedNpc.modelRotation + delta) % 360f;
        if (newRot < 0) newRot += 360f;
        selectedNpc.modelRotation = newRot;
        // Sent with one decimal and Locale.ROOT for the same decimal-mark reason as in
        // adjustHitbox.
        sendPanelAction("set_rotation", selectedNpc.id, String.format(Locale.ROOT, "%.1f", newRot));
        rebuildButtons();
    }

    // ─── Helpers ────────────────────────────────────────────────────

    private String getCurrentStateName() {
        // Falls back to "IDLE" when the index is past the end, which includes the case of an empty
        // state list.
        if (stateCycleIndex < availableStates.size()) return availableStates.get(stateCycleIndex);
        return "IDLE";
    }

    /**
     * Names longer than 8 characters are cut to 8 plus "..", e.g. "dragon_boss" becomes
     * "dragon_b.."; an empty model list gives "player".
     */
    private String getCurrentModelName() {
        if (modelCycleIndex < availableModels.size()) {
            String m = availableModels.get(modelCycleIndex);
            return m.length() > 8 ? m.substring(0, 8) + ".." : m;
        }
        return "player";
    }

    // ─── Rendering ──────────────────────────────────────────────────

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        method_25420(graphics);

        // ─── Main panel background ───
        graphics.method_25294(panelLeft - 2, panelTop - 2, panelLeft + PANEL_WIDTH + 2, panelTop + panelHeight + 2, BORDER_COLOR);
        // The border comes from filling a rectangle 2 px larger in BORDER_COLOR and then painting
        // the panel background over its inside.
        graphics.method_25294(panelLeft, panelTop, panelLeft + PANEL_WIDTH, panelTop + panelHeight, PANEL_BG);

        // ─── Header bar ───
        graphics.method_25294(panelLeft, panelTop, panelLeft + PANEL_WIDTH, panelTop + HEADER_HEIGHT, HEADER_BG);
        graphics.method_51433(this.field_22793,
                "§l§6DNPC Staff Panel §r§7│ " + npcs.size() + " NPCs",
                panelLeft + PADDING, panelTop + 8, TEXT_WHITE, true);

        // ─── Toolbar background ───
        int toolbarTop = panelTop + HEADER_HEIGHT;
        graphics.method_25294(panelLeft, toolbarTop, panelLeft + PANEL_WIDTH, toolbarTop + TOOLBAR_HEIGHT, TOOLBAR_BG);

        // ─── NPC list ───
        int listTop = toolbarTop + TOOLBAR_HEIGHT;
        // This must match the reserved-height formula in method_25426, method_25402 and
        // method_25403 so that the drawn list and the clickable list line up.
        int bottomReserved = showUploadPanel ? UPLOAD_HEIGHT : (selectedNpc != null ? DETAIL_HEIGHT : 0);
        int listBottom = panelTop + panelHeight - bottomReserved;
        int listHeight = listBottom - listTop;

        // Rows are drawn between this call and method_44380 using the list rectangle without the
        // scrollbar column, so rows that are only partly scrolled into view stay within the list
        // area.
        graphics.method_44379(panelLeft, listTop, panelLeft + PANEL_WIDTH - SCROLL_BAR_WIDTH, listBottom);

        for (int i = 0; i < npcs.size(); i++) {
            // Example: with scrollOffset 60, row 0 starts 60 px above listTop; its bottom at
            // listTop − 12 is above the list, so the next check skips it.
            int rowY = listTop + i * ROW_HEIGHT - scrollOffset;
            if (rowY + ROW_HEIGHT < listTop || rowY > listBottom) continue;

            NpcEntry npc = npcs.get(i);
            // The hover test uses only the visible part of the row, so the pointer over the
            // toolbar or a drawer does not highlight a row that is partly hidden underneath it.
            boolean isHovered = mouseX >= panelLeft && mouseX < panelLeft + PANEL_WIDTH - SCROLL_BAR_WIDTH
                    && mouseY >= Math.max(rowY, listTop) && mouseY < Math.min(rowY + ROW_HEIGHT, listBottom);
            boolean isSelected = (i == selectedNpcIndex);

            // Colour priority is selected, then hovered, then alternating stripes by index parity.
            int rowBg = isSelected ? ROW_SELECTED : (isHovered ? ROW_HOVER : (i % 2 == 0 ? ROW_EVEN : ROW_ODD));
            graphics.method_25294(panelLeft, rowY, panelLeft + PANEL_WIDTH - SCROLL_BAR_WIDTH, rowY + ROW_HEIGHT, rowBg);

            // Selection accent
            if (isSelected) {
                graphics.method_25294(panelLeft, rowY, panelLeft + 3, rowY + ROW_HEIGHT, BORDER_COLOR);
            }

            // ── Row content ──
            int tx = panelLeft + PADDING + 6;
            int ly = rowY + 4;

            // Line 1: Name + State
            graphics.method_51433(this.field_22793, "§e§l" + npc.name, tx, ly, TEXT_YELLOW, true);
            // The state tag starts 14 px after the measured width of the plain name string.
            int nameW = this.field_22793.method_1727(npc.name) + 14;
            graphics.method_51433(this.field_22793, "§7[§f" + npc.state + "§7]", tx + nameW, ly, TEXT_WHITE, true);
            ly += 11;

            // Line 2: Model / Skin info
            graphics.method_51433(this.field_22793,
                    "§7Model: §d" + npc.modelId + "  §7Skin: §b" + npc.skinId,
                    tx, ly, TEXT_GRAY, true);
            ly += 11;

            // Line 3: Position + hitbox + flags
            String posStr = String.format("§7Pos: §a%.0f,%.0f,%.0f", npc.x, npc.y, npc.z);
            String hbStr = String.format("  §7HB: §b%.1fx%.1f", npc.hitboxW, npc.hitboxH);
            String flags = (npc.invulnerable ? " §6[INV]" : "") + (npc.canWander ? " §a[W]" : " §c[!W]");
            graphics.method_51433(this.field_22793, posStr + hbStr + flags, tx, ly, TEXT_GRAY, true);
            // The next line shows the first 13 characters of the UUID string: 8 hex digits, a
            // hyphen, and 4 more.
            ly += 10;

            // Line 4: shortened UUID
            graphics.method_51433(this.field_22793, "§8" + npc.id.toString().substring(0, 13) + "...",
                    tx, ly, TEXT_DIM, false);

            // Row separator
            graphics.method_25294(panelLeft + PADDING, rowY + ROW_HEIGHT - 1,
                    panelLeft + PANEL_WIDTH - SCROLL_BAR_WIDTH - PADDING, rowY + ROW_HEIGHT, 0x20FFFFFF);
        }

        // Empty state
        if (npcs.isEmpty()) {
            // The hint is centred in whatever list height remains, so it moves up when a drawer is
            // open.
            int cx = panelLeft + PANEL_WIDTH / 2;
            int cy = listTop + listHeight / 2;
            graphics.method_25300(this.field_22793, "§eNo NPCs yet!", cx, cy - 12, TEXT_YELLOW);
            graphics.method_25300(this.field_22793, "§7Use the toolbar to spawn one", cx, cy + 2, TEXT_GRAY);
        }

        // Ends the clipped region before the scrollbar and drawers are drawn, since those lie
        // outside the list rectangle.
        graphics.method_44380();

        // ─── Scrollbar ───
        if (maxScroll > 0) {
            int sbX = panelLeft + PANEL_WIDTH - SCROLL_BAR_WIDTH;
            graphics.method_25294(sbX, listTop, sbX + SCROLL_BAR_WIDTH, listBottom, SCROLLBAR_BG);
            // ratio runs from 0 at the top to 1 at maxScroll and positions the thumb within the
            // free track.
            float ratio = (float) scrollOffset / maxScroll;
            // Thumb height is proportional to the visible share of the content, with a 20 px
            // minimum: a view of 150 px over 240 px of content gives 150/240 × 150 = 93.75,
            // truncated to 93.
            int thumbH = Math.max(20, (int) ((float) listHeight / (npcs.size() * ROW_HEIGHT) * listHeight));
            // Continuing the example, scrollOffset 45 of 90 gives ratio 0.5, so the thumb starts
            // at listTop + 0.5 × (150 − 93) = listTop + 28.
            int thumbY = listTop + (int) (ratio * (listHeight - thumbH));
            graphics.method_25294(sbX + 1, thumbY, sbX + SCROLL_BAR_WIDTH - 1, thumbY + thumbH, SCROLLBAR_THUMB);
        }

        // ─── Detail / Preview panel ───
        if (selectedNpc != null && !showUploadPanel) {
            // Drawn only when an NPC is selected and the upload drawer is closed, the same
            // condition under which rebuildButtons adds the detail controls.
            int detailTop = panelTop + panelHeight - DETAIL_HEIGHT;
            graphics.method_25294(panelLeft, detailTop, panelLeft + PANEL_WIDTH, detailTop + 2, BORDER_COLOR);
            graphics.method_25294(panelLeft, detailTop + 2, panelLeft + PANEL_WIDTH, panelTop + panelHeight, DETAIL_BG);

            // Title
            graphics.method_51433(this.field_22793,
                    "§l§6▶ §e" + selectedNpc.name + " §7│ " + selectedNpc.state,
                    panelLeft + PADDING, detailTop + 6, TEXT_YELLOW, true);

            // ── NPC 3D preview (left side) ──
            int pvL = panelLeft + 4;
            // The preview box spans x = panelLeft + 4 to panelLeft + 120, matching the previewW of
            // 120 that rebuildButtons leaves free on the left.
            int pvR = panelLeft + 120;
            int pvT = detailTop + 19;
            int pvB = panelTop + panelHeight - 4;
            graphics.method_25294(pvL, pvT, pvR, pvB, PREVIEW_BG);
            // Preview border
            graphics.method_25294(pvL, pvT, pvR, pvT + 1, BORDER_SUBTLE);
            graphics.method_25294(pvL, pvB - 1, pvR, pvB, BORDER_SUBTLE);
            graphics.method_25294(pvL, pvT, pvL + 1, pvB, BORDER_SUBTLE);
            graphics.method_25294(pvR - 1, pvT, pvR, pvB, BORDER_SUBTLE);

            // previewEntity is null when nothing could be built, for example with no client world
            // or after a failed construction, and then the placeholder text is drawn instead.
            if (previewEntity != null) {
                int cx = (pvL + pvR) / 2;
                int by = pvB - 6;
                int sc = 42;
                // lx and ly are the offsets from the cursor to a point near the top centre of the
                // preview box; they are passed to class_490.method_2486 along with the centre x,
                // the baseline by and the scale of 42.
                float lx = cx - mouseX;
                float ly = (pvT + 35) - mouseY;
                class_490.method_2486(
                        graphics, cx, by, sc, lx, ly, previewEntity);
            } else {
                graphics.method_25300(this.field_22793, "§8No Preview",
                        (pvL + pvR) / 2, (pvT + pvB) / 2 - 4, TEXT_GRAY);
            }

            // ── Hitbox/Rotation labels (beside their buttons) ──
            int bx = panelLeft + 120 + PADDING + 4;
            // Hitbox label near its buttons (row 4)
            int r4LabelY = detailTop + 22 + 60 + 2;
            // The section labels sit to the right of the button rows: the hitbox buttons end at bx
            // + 192 and the rotation buttons at bx + 180. Their y values come from the same 16 px
            // button height and 4 px gaps that rebuildButtons uses.
            graphics.method_51433(this.field_22793, "§8── Hitbox", bx + 200, r4LabelY + 3, TEXT_DIM, false);

            // Rotation label near its buttons (row 5)
            int r5LabelY = r4LabelY + 16 + 4 + 2;
            graphics.method_51433(this.field_22793, "§8── Rotation", bx + 188, r5LabelY + 3, TEXT_DIM, false);

            // ── Info strip (below all buttons) ──
            int infoY = detailTop + 134;
            graphics.method_25294(panelLeft + 124, infoY - 4, panelLeft + PANEL_WIDTH - PADDING - SCROLL_BAR_WIDTH, infoY - 3, 0x30FFFFFF);

            int infoX = panelLeft + 128;
            graphics.method_51433(this.field_22793, "§7Skin: §b" + selectedNpc.skinId,
                    infoX, infoY, TEXT_GRAY, true);
            graphics.method_51433(this.field_22793,
                    String.format("§7Pos: §a%.0f, %.0f, %.0f", selectedNpc.x, selectedNpc.y, selectedNpc.z),
                    infoX, infoY + 12, TEXT_GRAY, true);
            // The right-hand column starts 145 px right of infoX and repeats the hitbox, rotation
            // and model values that the buttons above also show.
            graphics.method_51433(this.field_22793,
                    String.format("§7HB: §b%.1f§7×§b%.1f  §7Rot: §b%.0f°",
                            selectedNpc.hitboxW, selectedNpc.hitboxH, selectedNpc.modelRotation),
                    infoX + 145, infoY, TEXT_GRAY, true);
            graphics.method_51433(this.field_22793, "§7Model: §d" + selectedNpc.modelId,
                    infoX + 145, infoY + 12, TEXT_GRAY, true);
        }

        // ─── Upload panel ───
        if (showUploadPanel) {
            // This drawer uses the same UPLOAD_HEIGHT offset as rebuildButtons, so the drawn text
            // lines up with the fields and buttons placed there.
            int upTop = panelTop + panelHeight - UPLOAD_HEIGHT;
            graphics.method_25294(panelLeft, upTop, panelLeft + PANEL_WIDTH, upTop + 1, BORDER_COLOR);
            graphics.method_25294(panelLeft, upTop + 1, panelLeft + PANEL_WIDTH, panelTop + panelHeight, 0xFF0D1025);

            graphics.method_51433(this.field_22793, "§l§d⬆ Upload Blockbench Model",
                    panelLeft + PADDING, upTop + 5, TEXT_PURPLE, true);

            graphics.method_51433(this.field_22793, "§7Model ID:", panelLeft + PADDING, upTop + 21, TEXT_GRAY, true);

            // Status message
            if (uploadStatus != null) {
                graphics.method_51433(this.field_22793, uploadStatus,
                        panelLeft + PADDING, upTop + 62, TEXT_WHITE, true);
            }

            // Info: what the buttons do
            graphics.method_51433(this.field_22793, "§8Pick .bbmodel (auto-extracts geo+texture+anim) or upload individual files",
                    panelLeft + PADDING, upTop + 78, TEXT_DIM, false);

            // Show total upload size if files selected
            int totalBytes = (uploadGeoBytes != null ? uploadGeoBytes.length : 0)
                    + (uploadTextureBytes != null ? uploadTextureBytes.length : 0)
                    + (uploadAnimBytes != null ? uploadAnimBytes.length : 0);
            if (totalBytes > 0) {
                graphics.method_51433(this.field_22793, String.format("§8Total: %.1f KB", totalBytes / 1024.0),
                        panelLeft + PANEL_WIDTH - PADDING - 80, upTop + 62, TEXT_GRAY, false);
            }
        }

        // Drawn last so that the widgets appear on top of the panel background drawn above.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    // ─── Input Events ───────────────────────────────────────────────

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so a click on a button or text field never changes the list
        // selection.
        if (super.method_25402(mouseX, mouseY, button)) return true;

        int listTop = panelTop + HEADER_HEIGHT + TOOLBAR_HEIGHT;
        int bottomRes = showUploadPanel ? UPLOAD_HEIGHT : (selectedNpc != null ? DETAIL_HEIGHT : 0);
        int listBottom = panelTop + panelHeight - bottomRes;

        // Scrollbar
        if (maxScroll > 0) {
            int sbX = panelLeft + PANEL_WIDTH - SCROLL_BAR_WIDTH;
            // Only starts the drag; the scroll position changes in method_25403 as the mouse
            // moves.
            if (mouseX >= sbX && mouseX < sbX + SCROLL_BAR_WIDTH && mouseY >= listTop && mouseY < listBottom) {
                draggingScrollbar = true;
                return true;
            }
        }

        // Select NPC from list
        if (mouseX >= panelLeft && mouseX < panelLeft + PANEL_WIDTH - SCROLL_BAR_WIDTH
                && mouseY >= listTop && mouseY < listBottom) {
            // Example: a click 100 px below listTop with scrollOffset 20 gives (100 + 20) / 48 =
            // 2, the third row. Clicks below the last row fall outside the size check and are
            // ignored.
            int clickedIndex = (int) ((mouseY - listTop + scrollOffset) / ROW_HEIGHT);
            if (clickedIndex >= 0 && clickedIndex < npcs.size()) {
                // Clicking the selected row again deselects it and drops the preview.
                if (selectedNpcIndex == clickedIndex) {
                    selectedNpcIndex = -1;
                    selectedNpc = null;
                    previewEntity = null;
                    previewCacheKey = null;
                } else {
                    selectedNpcIndex = clickedIndex;
                    selectedNpc = npcs.get(clickedIndex);
                    // indexOf returns -1 for an ID missing from the list, and Math.max turns that
                    // into 0, so the cycle buttons start from the first entry.
                    modelCycleIndex = Math.max(0, availableModels.indexOf(selectedNpc.modelId));
                    stateCycleIndex = Math.max(0, availableStates.indexOf(selectedNpc.state));
                }
                updatePreviewEntity();
                // method_25426 recomputes maxScroll for the drawer that just opened or closed and
                // rebuilds the widgets; the rebuild calls updatePreviewEntity again, but the cache
                // key makes that second call return early.
                method_25426();
                return true;
            }
        }

        // Clicks outside the widgets, the scrollbar and the list rows are left unhandled.
        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (draggingScrollbar && maxScroll > 0) {
            int listTop = panelTop + HEADER_HEIGHT + TOOLBAR_HEIGHT;
            int bottomRes = showUploadPanel ? UPLOAD_HEIGHT : (selectedNpc != null ? DETAIL_HEIGHT : 0);
            int listBottom = panelTop + panelHeight - bottomRes;
            int listHeight = listBottom - listTop;
            // The pointer's position within the list maps linearly onto the scroll range: halfway
            // down a 150 px list with maxScroll 90 gives scrollOffset 45, and positions above or
            // below the list are clamped on the next line.
            float ratio = (float) (mouseY - listTop) / listHeight;
            scrollOffset = (int) (ratio * maxScroll);
            scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Releasing any button anywhere ends a scrollbar drag.
        draggingScrollbar = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        // Each unit of wheel delta moves 24 px; a positive delta lowers scrollOffset, which moves
        // the view toward the top of the list. Wheel events are reported as handled even when
        // nothing can scroll.
        scrollOffset -= (int) (delta * 24);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        return true;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    // ─── Model File Picker ──────────────────────────────────────────

    /**
     * Opens a single file picker for a .bbmodel file (auto-extracts geo + texture + anim).
     * Also accepts JSON models that contain a "meta" + "elements" structure.
     * Compresses automatically if beneficial.
     */
    private void pickBbModelFile() {
        // The native dialog blocks until closed, so it runs on its own thread; only the shown code
        // inside field_22787.execute touches screen fields.
        new Thread(() -> {
            try (MemoryStack stack = MemoryStack.stackPush()) {
                // Two filter patterns are written into stack memory and flipped so the buffer's
                // limit covers just those two entries before it is passed to the dialog.
                PointerBuffer filterPatterns = stack.mallocPointer(2);
                filterPatterns.put(stack.UTF8("*.bbmodel"));
                filterPatterns.put(stack.UTF8("*.json"));
                filterPatterns.flip();

                String result = TinyFileDialogs.tinyfd_openFileDialog(
                        "Select Model (.bbmodel or .json)", null, filterPatterns, "Blockbench / JSON Models", false);

                // A null result means no file was chosen, and nothing changes.
                if (result != null) {
                    Path path = Paths.get(result);
                    byte[] rawBytes = Files.readAllBytes(path);
                    String fileName = path.getFileName().toString();

                    // Check if it's a .bbmodel or a JSON with meta+elements (Blockbench format)
                    boolean isBbmodel = fileName.endsWith(".bbmodel");
                    if (!isBbmodel) {
                        // Try parsing JSON to check for bbmodel structure
                        try {
                            String content = new String(rawBytes, StandardCharsets.UTF_8);
                            JsonObject root = new Gson().fromJson(content, JsonObject.class);
                            // Any exception, including invalid JSON or an empty file that yields a
                            // null root, leaves isBbmodel false, so such a file is handled as a
                            // plain JSON model.
                            isBbmodel = root.has("meta") && root.has("elements");
                        } catch (Exception ignored) {
                            // Not valid JSON or not a bbmodel
                        }
                    }

                    // Compress
                    byte[] compressed = CompressionUtil.compress(rawBytes);
                    // The smaller form is kept: a 10 KB file that compresses to 3 KB is sent
                    // compressed, while one that would grow is sent raw.
                    byte[] toSend = compressed.length < rawBytes.length ? compressed : rawBytes;

                    // The lambda needs a final copy because isBbmodel is reassigned above.
                    final boolean finalIsBbmodel = isBbmodel;
                    this.field_22787.execute(() -> {
                        // A Blockbench file goes into the geometry slot.
                        uploadGeoBytes = toSend;
                        uploadGeoName = fileName;
                        // A .bbmodel carries its own texture, so drop any separately picked one
                        if (finalIsBbmodel) {
                            uploadTextureBytes = null;
                            uploadTextureName = null;
                        }
                        // Always clear the separately picked animation
                        uploadAnimBytes = null;
                        uploadAnimName = null;
                        // Auto-fill model ID from filename
                        String autoId = fileName
                                .replace(".bbmodel", "").replace(".json", "")
                                .toLowerCase()
                                .replaceAll("[^a-z0-9_\\-]", "_");
                        // The auto ID drops the extension, lowercases the name and turns other
                        // characters into underscores, so "My Dragon.bbmodel" becomes "my_dragon".
                        if (uploadModelIdBox != null) {
                            uploadModelIdBox.method_1852(autoId);
                        }
                        if (finalIsBbmodel) {
                            uploadStatus = "§a✔ Loaded " + fileName
                                    + " (" + String.format("%.1f", rawBytes.length / 1024.0) + " KB)"
                                    + " §e[.bbmodel auto-extract]";
                        } else {
                            uploadStatus = "§a✔ Loaded " + fileName
                                    + " (" + String.format("%.1f", rawBytes.length / 1024.0) + " KB)"
                                    + " §e[JSON model → pick Tex... too!]";
                        }
                        rebuildButtons();
                    });

                    // If it's a JSON-not-bbmodel, prompt user to pick a texture immediately
                    if (!finalIsBbmodel) {
                        // Second file picker for the texture
                        try (MemoryStack stack2 = MemoryStack.stackPush()) {
                            PointerBuffer texFilter = stack2.mallocPointer(1);
                            texFilter.put(stack2.UTF8("*.png"));
                            texFilter.flip();
                            String texResult = TinyFileDialogs.tinyfd_openFileDialog(
                                    "Select Texture (.png) for " + fileName,
                                    null, texFilter, "PNG Images", false);
                            if (texResult != null) {
                                Path texPath = Paths.get(texResult);
                                byte[] texRawBytes = Files.readAllBytes(texPath);
                                String texFileName = texPath.getFileName().toString();
                                byte[] texCompressed = CompressionUtil.compress(texRawBytes);
                                // The texture uses the same keep-the-smaller rule as the model
                                // bytes.
                                byte[] texToSend = texCompressed.length < texRawBytes.length ? texCompressed : texRawBytes;
                                this.field_22787.execute(() -> {
                                    uploadTextureBytes = texToSend;
                                    uploadTextureName = texFileName;
                                    uploadStatus = "§a✔ Loaded " + fileName + " + " + texFileName
                                            + " §e[Ready to upload]";
                                    rebuildButtons();
                                });
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A read failure from either dialog shows the exception message in the status
                // line, set on the main thread.
                this.field_22787.execute(() -> uploadStatus = "§c✕ Error: " + e.getMessage());
            }
        }, "DNPC-BbModelPicker").start();
    }

    /**
     * Opens a native file picker dialog on a background thread.
     * The selected file is read, compressed if beneficial, and stored for later upload.
     */
    private void pickFile(String title, String filter, String type) {
        // Run on a background thread to avoid blocking the render thread
        new Thread(() -> {
            // Same thread and hand-off pattern as pickBbModelFile, but with one filter pattern and
            // one target slot chosen by type.
            try (MemoryStack stack = MemoryStack.stackPush()) {
                PointerBuffer filterPatterns = stack.mallocPointer(1);
                filterPatterns.put(stack.UTF8(filter));
                filterPatterns.flip();

                String result = TinyFileDialogs.tinyfd_openFileDialog(
                        title, null, filterPatterns, filter.equals("*.png") ? "PNG Images" : "JSON Files", false);

                if (result != null) {
                    Path path = Paths.get(result);
                    byte[] bytes = Files.readAllBytes(path);
                    String fileName = path.getFileName().toString();

                    // Compress if beneficial
                    byte[] compressed = CompressionUtil.compress(bytes);
                    byte[] toSend = compressed.length < bytes.length ? compressed : bytes;

                    // Store on main thread
                    this.field_22787.execute(() -> {
                        // type selects the slot; an unmatched type stores nothing but still
                        // updates the status line.
                        switch (type) {
                            case "geo" -> { uploadGeoBytes = toSend; uploadGeoName = fileName; }
                            case "texture" -> { uploadTextureBytes = toSend; uploadTextureName = fileName; }
                            case "anim" -> { uploadAnimBytes = toSend; uploadAnimName = fileName; }
                        }
                        // The size shown is the raw file size, while the stored array may be the
                        // compressed one.
                        uploadStatus = "§a✔ Loaded " + fileName
                                + " (" + String.format("%.1f", bytes.length / 1024.0) + " KB)";
                        rebuildButtons();
                    });
                }
            } catch (IOException e) {
                this.field_22787.execute(() -> uploadStatus = "§c✕ Error: " + e.getMessage());
            }
        }, "DNPC-FilePicker").start();
    }

    private void doUpload() {
        // If the box has not been created yet, "my_model" is used.
        String modelId = uploadModelIdBox != null ? uploadModelIdBox.method_1882().trim() : "my_model";
        if (modelId.isEmpty()) {
            uploadStatus = "§c✕ Model ID cannot be empty!";
            return;
        }
        // The pattern allows upper-case letters, unlike the auto-filled ID, which is lowercased;
        // any other character is rejected before a packet is built.
        if (!modelId.matches("[a-zA-Z0-9_\\-]+")) {
            uploadStatus = "§c✕ Invalid ID! Use only letters, numbers, _ and -";
            return;
        }

        // Layout: the model ID string (max 64), then for geo, texture and animation in that order
        // a boolean presence flag followed by the byte array only when the flag is true; the
        // reader has to follow the same order.
        class_2540 buf = PacketByteBufs.create();
        buf.method_10788(modelId, 64);

        // Geo
        buf.writeBoolean(uploadGeoBytes != null);
        if (uploadGeoBytes != null) buf.method_10813(uploadGeoBytes);

        // Texture
        buf.writeBoolean(uploadTextureBytes != null);
        if (uploadTextureBytes != null) buf.method_10813(uploadTextureBytes);

        // Animation
        buf.writeBoolean(uploadAnimBytes != null);
        if (uploadAnimBytes != null) buf.method_10813(uploadAnimBytes);

        // After sending, the three file slots are emptied but the model ID is kept; the status
        // shows that the upload is in progress.
        ClientPlayNetworking.send(NpcNetworking.UPLOAD_MODEL, buf);
        uploadStatus = "§e⬆ Uploading '" + modelId + "'...";
        // Clear uploaded files
        uploadGeoBytes = null; uploadGeoName = null;
        uploadTextureBytes = null; uploadTextureName = null;
        uploadAnimBytes = null; uploadAnimName = null;
        rebuildButtons();
    }

    /**
     * Names over 10 characters become the first 8 plus "..", e.g. "texture_main.png" becomes
     * "texture_.."; names of 10 or fewer characters are unchanged.
     */
    private static String shortName(String name) {
        return name.length() > 10 ? name.substring(0, 8) + ".." : name;
    }

    // ─── NPC Preview ────────────────────────────────────────────────

    private void updatePreviewEntity() {
        // With no selection the preview and its cache key are cleared together, so the next
        // selection builds a fresh entity.
        if (selectedNpc == null) {
            previewEntity = null;
            previewCacheKey = null;
            return;
        }

        // Without a client or a loaded world no entity can be built; the existing preview is left
        // as it is.
        if (this.field_22787 == null || this.field_22787.field_1687 == null) return;

        // Check if we need to recreate
        String key = selectedNpc.modelId + ":" + selectedNpc.skinId;
        // The entity is rebuilt only when the model or skin changes; a rename alone does not
        // update the cached preview's name.
        if (previewEntity != null && key.equals(previewCacheKey)) return;

        // Any failure while building the entity leaves no preview, and the render then shows "No
        // Preview".
        try {
            previewEntity = new NpcEntity(ModEntities.NPC, this.field_22787.field_1687);
            previewEntity.setModelId(selectedNpc.modelId);
            previewEntity.setSkinId(selectedNpc.skinId);
            previewEntity.setNpcName(selectedNpc.name);
            previewCacheKey = key;
        } catch (Exception e) {
            previewEntity = null;
            previewCacheKey = null;
        }
    }

    // ─── Networking ─────────────────────────────────────────────────

    private void sendPanelAction(String action, UUID npcId, String extraData) {
        // Packet layout: the action name, the NPC UUID, then the extraData string, written in that
        // order; actions that need no extra value send an empty string.
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(action);
        buf.method_10797(npcId);
        buf.method_10814(extraData);
        ClientPlayNetworking.send(NpcNetworking.STAFF_PANEL_ACTION, buf);
    }
}
