/*
 * Server-side networking for the NPC mod: channel ids, senders that fill a fresh buffer per packet
 * and send it to one player or to every player tracking an entity, and receivers for client
 * packets. Most receivers read their fields on the network callback and then hand plain values to
 * server.execute, so the handlers run on the server thread. Staff handlers pass staffOnly before
 * touching NpcManager, BlockbenchModelManager, GuiPresetManager, NpcGuiManager or MobZoneManager,
 * and many of them re-send the matching panel afterwards. SYNCED_IDS is shared by sendSyncNpcData,
 * sendRemoveNpc and npcIdOf. An uploaded .bbmodel is split into Bedrock geometry, texture and
 * animation files before they are written to the world folder and the models are reloaded.
 */
package com.zenlenix.customdynamicnpc.net;

import com.zenlenix.customdynamicnpc.CustomDynamicNpc;
import com.zenlenix.customdynamicnpc.compression.CompressionUtil;
import com.zenlenix.customdynamicnpc.entity.NpcEntity;
import com.zenlenix.customdynamicnpc.gui.GuiPreset;
import com.zenlenix.customdynamicnpc.gui.GuiPresetManager;
import com.zenlenix.customdynamicnpc.gui.NpcGuiManager;
import com.zenlenix.customdynamicnpc.model.BlockbenchModelData;
import com.zenlenix.customdynamicnpc.model.BlockbenchModelManager;
import com.zenlenix.customdynamicnpc.npc.NpcData;
import com.zenlenix.customdynamicnpc.npc.NpcManager;
import com.zenlenix.customdynamicnpc.npc.NpcState;
import com.zenlenix.customdynamicnpc.npc.ServerNpc;
import com.zenlenix.customdynamicnpc.staff.NpcCommands;
import com.zenlenix.customdynamicnpc.zone.MobDrop;
import com.zenlenix.customdynamicnpc.zone.MobVariant;
import com.zenlenix.customdynamicnpc.zone.MobZone;
import com.zenlenix.customdynamicnpc.zone.MobZoneManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Packet identifiers, server→client senders and client→server receivers. Every sender writes
 * exactly what the matching reader in ClientPacketHandler reads, in the same order.
 */
public class NpcNetworking {

    /**
     * Folder under the world save that holds one subfolder per model id. handleUpload writes
     * model.geo.json, texture.png and animations.json into that subfolder.
     */
    private static final String MODELS_DIR = "dnpc_models";

    // ── Server → client ──────────────────────────────────────────────────────
    public static final class_2960 SYNC_NPC_DATA      = id("sync_npc_data");
    /**
     * Each channel is the mod id plus the given path. Renaming a path here breaks the pairing with
     * the reader that the client registers under the old path.
     */
    public static final class_2960 REMOVE_NPC         = id("remove_npc");
    public static final class_2960 PLAY_ANIMATION     = id("play_animation");
    public static final class_2960 SYNC_STATE         = id("sync_state");
    public static final class_2960 OPEN_GUI           = id("open_gui");
    public static final class_2960 OPEN_STAFF_PANEL   = id("open_staff_panel");
    public static final class_2960 OPEN_ZONE_PANEL    = id("open_zone_panel");
    /**
     * MODEL_MANIFEST carries only the sorted id list. SYNC_MODEL_DATA follows with one packet per
     * model, so the list is sent before any model's bytes.
     */
    public static final class_2960 MODEL_MANIFEST     = id("model_manifest");
    public static final class_2960 SYNC_MODEL_DATA    = id("sync_model_data");
    /**
     * SYNC_GUI_PRESETS and SYNC_SERVER_CONFIG share the flagged-bytes layout that sendFlagged
     * writes. SYNC_COMMANDS is a plain counted list of strings.
     */
    public static final class_2960 SYNC_GUI_PRESETS   = id("sync_gui_presets");
    public static final class_2960 SYNC_COMMANDS      = id("sync_commands");
    public static final class_2960 SYNC_SERVER_CONFIG = id("sync_server_config");

    // ── Client → server ──────────────────────────────────────────────────────
    public static final class_2960 NPC_ACK             = id("npc_ack");
    /**
     * STAFF_PANEL_ACTION and ZONE_PANEL_ACTION each carry an action string that picks a switch
     * branch in handleStaffAction or handleZoneAction.
     */
    public static final class_2960 STAFF_PANEL_ACTION  = id("staff_panel_action");
    public static final class_2960 UPLOAD_MODEL        = id("upload_model");
    public static final class_2960 ZONE_PANEL_ACTION   = id("zone_panel_action");
    public static final class_2960 GUI_EVENT           = id("gui_event");
    /**
     * The five channels from SAVE_GUI_PRESET down to REQUEST_COMMANDS are registered in
     * registerPresetReceivers, not in registerServerReceivers.
     */
    public static final class_2960 SAVE_GUI_PRESET     = id("save_gui_preset");
    public static final class_2960 DELETE_GUI_PRESET   = id("delete_gui_preset");
    public static final class_2960 REQUEST_GUI_PRESETS = id("request_gui_presets");
    public static final class_2960 ASSIGN_GUI_PRESET   = id("assign_gui_preset");
    public static final class_2960 REQUEST_COMMANDS    = id("request_commands");

    /**
     * NPC id last synced for each entity. NpcManager drops its record before calling
     * sendRemoveNpc, so the removal packet takes the id from here; clients only know NPCs they
     * got SYNC_NPC_DATA for.
     */
    private static final Map<NpcEntity, UUID> SYNCED_IDS = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Called only from the static field initializers above, so every channel id exists once the
     * class has loaded.
     */
    private static class_2960 id(String path) {
        return new class_2960(CustomDynamicNpc.MOD_ID, path);
    }

    // ── NPC sync (to every player tracking the entity) ───────────────────────

    public static void sendSyncNpcData(NpcEntity entity, NpcData data) {
        // Recorded before the packet goes out, so a later removal can still name this NPC id after
        // NpcManager has dropped its record. Because the map has weak keys, an entity that is
        // garbage-collected leaves the map even without a removal.
        SYNCED_IDS.put(entity, data.getId());
        // The entity's network id comes first, then whatever NpcData.writeToBuf writes. The lambda
        // runs once per tracking player, so data is written into each buffer separately.
        sendToTracking(entity, SYNC_NPC_DATA, buf -> {
            buf.writeInt(entity.method_5628());
            data.writeToBuf(buf);
        });
    }

    public static void sendRemoveNpc(NpcEntity entity) {
        // The id is resolved before the SYNCED_IDS entry is removed, because npcIdOf falls back to
        // that entry once NpcManager no longer lists the entity.
        UUID npcId = npcIdOf(entity);
        SYNCED_IDS.remove(entity);
        sendToTracking(entity, REMOVE_NPC, buf -> {
            // This packet puts the NPC id before the entity id, the reverse of the other NPC
            // packets, and the client reader has to follow the same order.
            buf.method_10797(npcId);
            buf.writeInt(entity.method_5628());
        });
    }

    public static void sendPlayAnimation(NpcEntity entity, String animationId) {
        sendToTracking(entity, PLAY_ANIMATION, buf -> {
            buf.writeInt(entity.method_5628());
            buf.method_10814(animationId);
            // A fixed 1.0 float follows the animation id. The reader must still consume it, even
            // though no caller can pass another value.
            buf.writeFloat(1.0f);
        });
    }

    public static void sendSyncState(NpcEntity entity, NpcState state) {
        sendToTracking(entity, SYNC_STATE, buf -> {
            buf.writeInt(entity.method_5628());
            // The state is sent by its enum name, so renaming an NpcState constant changes what
            // the client receives.
            buf.method_10814(state.name());
        });
    }

    /** A fresh buffer per player, so no two packets share one buffer. */
    private static void sendToTracking(NpcEntity entity, class_2960 channel, Consumer<class_2540> writer) {
        // When no player tracks the entity, nothing is written or sent.
        for (class_3222 player : PlayerLookup.tracking(entity)) {
            class_2540 buf = PacketByteBufs.create();
            // The writer runs again for each player instead of copying one filled buffer, so
            // anything the writer does happens once per tracking player.
            writer.accept(buf);
            ServerPlayNetworking.send(player, channel, buf);
        }
    }

    /** The NpcData id of a managed entity, else the one last synced, else the entity's own UUID. */
    private static UUID npcIdOf(NpcEntity entity) {
        // Linear scan of every managed NPC, matching by entity identity. This is the only path
        // that yields the NpcData id for an entity that NpcManager still holds.
        for (ServerNpc npc : NpcManager.getInstance().getAllNpcs()) {
            if (npc.getEntity() == entity) return npc.getId();
        }
        // Fallback order: once NpcManager has dropped the NPC, the id from the last sync is used.
        // The entity's own UUID is used only when it was never synced or its entry was already
        // removed.
        UUID synced = SYNCED_IDS.get(entity);
        return synced != null ? synced : entity.getNpcUuid();
    }

    // ── NPC GUI ──────────────────────────────────────────────────────────────

    /**
     * Entity id, NPC id (sent back in GUI_EVENT), name, then the UTF-8 layout behind a flag telling
     * whether it is compressed (only when that is smaller).
     */
    public static void sendOpenGui(class_3222 player, NpcEntity entity, String layoutJson) {
        // The packet carries the NpcData id, which the client sends back in GUI_EVENT and which
        // handleGuiEvent then looks up in NpcManager.
        UUID npcId = npcIdOf(entity);
        ServerNpc npc = NpcManager.getInstance().getNpc(npcId);
        // A managed NPC's saved name wins. An entity with no NpcManager record falls back to its
        // own name.
        String name = npc != null ? npc.getData().getName() : entity.getNpcName();
        byte[] raw = layoutJson.getBytes(StandardCharsets.UTF_8);
        byte[] compressed = CompressionUtil.compress(raw);
        // Strict less-than: when compression saves nothing, the raw bytes go out. For example, a
        // 300-byte layout that compresses to 320 bytes is sent raw with the flag set to false.
        boolean useCompressed = compressed.length < raw.length;

        class_2540 buf = PacketByteBufs.create();
        buf.writeInt(entity.method_5628());
        buf.method_10797(npcId);
        buf.method_10814(name);
        buf.writeBoolean(useCompressed);
        // Only one of the two arrays is written, and it is chosen by the same condition as the
        // flag just before it, so the flag and the payload always agree.
        buf.method_10813(useCompressed ? compressed : raw);
        ServerPlayNetworking.send(player, OPEN_GUI, buf);
    }

    // ── Staff panel ──────────────────────────────────────────────────────────

    /**
     * Per NPC: uuid, name, skin, model, state, invulnerable, canWander, hitbox width and height,
     * model rotation, x, y, z, dimension (zeros and "" without a live entity); then the models
     * ("player" first) and every state name.
     */
    public static void sendOpenStaffPanel(class_3222 player) {
        // Copied into a list so the count written first matches the number of entries written by
        // the loop.
        List<ServerNpc> npcs = new ArrayList<>(NpcManager.getInstance().getAllNpcs());
        class_2540 buf = PacketByteBufs.create();
        buf.writeInt(npcs.size());
        for (ServerNpc npc : npcs) {
            NpcData data = npc.getData();
            // An NPC that is not alive contributes no entity, so rotation and position fall back
            // to zeros and the dimension string to "".
            NpcEntity e = npc.isAlive() ? npc.getEntity() : null;
            buf.method_10797(npc.getId());
            buf.method_10814(data.getName());
            buf.method_10814(data.getSkinId());
            buf.method_10814(data.getModelId());
            buf.method_10814(npc.getCurrentState().name());
            buf.writeBoolean(data.isInvulnerable());
            buf.writeBoolean(data.canWander());
            buf.writeFloat(data.getHitboxWidth());
            buf.writeFloat(data.getHitboxHeight());
            buf.writeFloat(e != null ? e.getModelRotation() : 0.0f);
            buf.writeDouble(e != null ? e.method_23317() : 0.0);
            buf.writeDouble(e != null ? e.method_23318() : 0.0);
            buf.writeDouble(e != null ? e.method_23321() : 0.0);
            // The last field per NPC is a string built from the entity's world, or "" when there
            // is no live entity.
            buf.method_10814(e != null ? e.method_37908().method_27983().method_29177().toString() : "");
        }

        List<String> models = modelIds();
        // The count is models.size() + 1 because "player" is written first, outside the sorted
        // list. With no loaded models the client still receives that one entry.
        buf.writeInt(models.size() + 1);
        buf.method_10814("player");
        for (String model : models) buf.method_10814(model);

        // Every NpcState value is sent, in enum declaration order.
        NpcState[] states = NpcState.values();
        buf.writeInt(states.length);
        for (NpcState state : states) buf.method_10814(state.name());
        ServerPlayNetworking.send(player, OPEN_STAFF_PANEL, buf);
    }

    // ── Models ───────────────────────────────────────────────────────────────

    /**
     * MODEL_MANIFEST with the loaded model ids, then one SYNC_MODEL_DATA per model: id, flagged
     * geometry (compressed when smaller; the client smart-decompresses it), flagged raw PNG.
     */
    public static void sendModelManifest(class_3222 player) {
        // Sorted ids keep the manifest order stable from one send to the next.
        List<String> ids = modelIds();
        class_2540 manifest = PacketByteBufs.create();
        manifest.writeInt(ids.size());
        for (String modelId : ids) manifest.method_10814(modelId);
        ServerPlayNetworking.send(player, MODEL_MANIFEST, manifest);

        for (String modelId : ids) {
            BlockbenchModelData model = BlockbenchModelManager.getInstance().getModel(modelId);
            // An id the manager lists but getModel does not return gets no data packet, although
            // it stays in the manifest already sent.
            if (model == null) continue;
            byte[] geo = model.getGeoJson();
            byte[] tex = model.getTextureBytes();
            class_2540 buf = PacketByteBufs.create();
            buf.method_10814(modelId);
            // Unlike sendOpenGui, no compression flag precedes the geometry bytes, so the client
            // has to tell compressed from raw data by the bytes themselves.
            buf.writeBoolean(geo != null);
            if (geo != null) {
                byte[] compressed = CompressionUtil.compress(geo);
                buf.method_10813(compressed.length < geo.length ? compressed : geo);
            }
            buf.writeBoolean(tex != null);
            // The texture is sent as it is, with no compression attempt.
            if (tex != null) buf.method_10813(tex);
            ServerPlayNetworking.send(player, SYNC_MODEL_DATA, buf);
        }
    }

    /** After the models change (reload, upload, delete). */
    public static void broadcastModelManifest(MinecraftServer server) {
        // Every online player receives the whole manifest and every model's data again, not just
        // the model that changed.
        for (class_3222 player : PlayerLookup.all(server)) sendModelManifest(player);
    }

    private static List<String> modelIds() {
        // Copied before sorting, so the collection the manager returned is not reordered.
        List<String> ids = new ArrayList<>(BlockbenchModelManager.getInstance().getAvailableModelIds());
        Collections.sort(ids);
        return ids;
    }

    // ── Receivers ────────────────────────────────────────────────────────────

    public static void registerServerReceivers() {
        // NPC id (as sendOpenGui sends it), action type, data, as NpcGuiScreen writes them; from any
        // player, handled on the server thread.
        ServerPlayNetworking.registerGlobalReceiver(GUI_EVENT,
                (server, player, handler, buf, responseSender) -> {
                    // Read before the hand-off to server.execute, so the deferred task captures
                    // plain values rather than the buffer.
                    UUID npcId = buf.method_10790();
                    String type = buf.method_19772();
                    String data = buf.method_19772();
                    // No staff check here: any player may send GUI events, and handleGuiEvent
                    // relies on NpcGuiManager.actionToRun to decide whether anything runs.
                    server.execute(() -> handleGuiEvent(server, player, npcId, type, data));
                });

        ServerPlayNetworking.registerGlobalReceiver(NPC_ACK,
                (server, player, handler, buf, responseSender) -> {
                    // The ack is only logged at debug level; nothing on the server changes.
                    UUID npcId = buf.method_10790();
                    String type = buf.method_19772();
                    CustomDynamicNpc.LOGGER.debug("[CustomDynamicNPC] Ack '{}' for NPC {} from {}",
                            type, npcId, player.method_5477().getString());
                });

        // Action, NPC uuid (all zero when none), extra string; read here, handled on the server
        // thread.
        ServerPlayNetworking.registerGlobalReceiver(STAFF_PANEL_ACTION,
                (server, player, handler, buf, responseSender) -> {
                    String action = buf.method_19772();
                    UUID npcId = buf.method_10790();
                    String extra = buf.method_19772();
                    // handleStaffAction performs the permission check itself, on the server
                    // thread.
                    server.execute(() -> handleStaffAction(server, player, action, npcId, extra));
                });
    }

    /**
     * Each action does what the matching /dnpc command does. Actions that add or remove list
     * entries re-send the panel; in-place edits do not (a re-send would reset the open drawer).
     */
    private static void handleStaffAction(MinecraftServer server, class_3222 player, String action,
                                          UUID npcId, String extra) {
        // Same gate as /dnpc.
        if (!staffOnly(player, "staff action " + action)) return;
        // Looked up once before the switch. Actions that do not need an NPC ignore a null result.
        ServerNpc npc = NpcManager.getInstance().getNpc(npcId);
        BlockbenchModelManager models = BlockbenchModelManager.getInstance();
        switch (action) {
            // refresh_panel does nothing itself and falls through to the panel re-send after the
            // switch.
            case "refresh_panel" -> { }
            case "spawn" -> {
                // A blank name becomes "NPC"; any other name has its leading and trailing spaces
                // trimmed.
                String name = extra.isBlank() ? "NPC" : extra.trim();
                class_243 pos = player.method_19538();
                NpcManager.getInstance().spawnNpc((class_3218) player.method_37908(), name, pos);
                // The coordinates are cast to int, which truncates toward zero, so x = -3.7 is
                // shown as -3, not -4.
                tell(player, "§a[DNPC] §fSpawned NPC §e'" + name + "'§f at §b[" +
                        (int) pos.field_1352 + ", " + (int) pos.field_1351 + ", " + (int) pos.field_1350 + "]");
            }
            case "scan_mob" -> {
                // The radius defaults to 8 when extra is not a number and is otherwise clamped to
                // 1..32. For example, "50" gives 32 and "0.5" gives 1.
                double radius = 8.0;
                try {
                    radius = Math.max(1.0, Math.min(32.0, Double.parseDouble(extra.trim())));
                } catch (NumberFormatException ignored) {}
                ServerNpc scanned = NpcCommands.scanMob((class_3218) player.method_37908(),
                        player.method_19538(), radius);
                tell(player, scanned == null
                        ? "§c[DNPC] §fNo mobs found within " + (int) radius + " blocks"
                        : "§a[DNPC] §fScanned '§e" + scanned.getData().getName() +
                                "§f' → NPC spawned with model §d" + scanned.getData().getModelId());
            }
            case "reload_models" -> {
                // reload returns the number of loaded models. The manifest is then re-broadcast so
                // every client receives the new list.
                int count = models.reload(server);
                broadcastModelManifest(server);
                tell(player, "§a[DNPC] §fReloaded §b" + count + "§f Blockbench models");
            }
            case "delete_model" -> {
                String modelId = extra.trim();
                // The comparison ignores case, so "Player" is refused too; that name matches the
                // built-in entry that sendOpenStaffPanel lists first.
                if (modelId.equalsIgnoreCase("player")) {
                    tell(player, "§c[DNPC] §fThe built-in §dplayer§f model cannot be deleted");
                } else if (models.deleteModel(server, modelId)) {
                    broadcastModelManifest(server);
                    tell(player, "§a[DNPC] §fDeleted model §d'" + modelId + "'");
                } else {
                    tell(player, "§c[DNPC] §fModel not found or not deletable: §e" + modelId);
                }
            }
            case "remove" -> {
                // An unknown NPC id returns from the whole method, so the panel is not re-sent.
                if (npc == null) return;
                String name = npc.getData().getName();
                NpcManager.getInstance().removeNpc(npc.getId());
                tell(player, "§a[DNPC] §fRemoved NPC §e'" + name + "'");
            }
            default -> {
                // In-place edits of one NPC; an unknown NPC does nothing.
                if (npc == null) return;
                try {
                    // editNpc parses numbers directly. A bad value surfaces as one of the two
                    // exceptions caught here and becomes a chat message instead of escaping the
                    // server task.
                    editNpc(player, npc, action, extra);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    tell(player, "§c[DNPC] §fInvalid value for " + action + ": §e" + extra);
                }
                return;
            }
        }
        // Reached by refresh_panel, spawn, scan_mob, reload_models, delete_model whatever its
        // outcome, and remove when the NPC was found.
        sendOpenStaffPanel(player);
    }

    /**
     * Applies one in-place edit. name holds the name from before any rename, so the messages show
     * the old name, and entity may be null when the NPC is not loaded.
     */
    private static void editNpc(class_3222 player, ServerNpc npc, String action, String extra) {
        NpcData data = npc.getData();
        NpcEntity entity = npc.getEntity();
        String name = data.getName();
        switch (action) {
            case "rename" -> {
                String newName = extra.trim();
                // An empty or all-space name is ignored, with no message.
                if (newName.isEmpty()) return;
                data.setName(newName);
                // Both the saved data and the live entity are updated; with no entity, only the
                // data changes.
                if (entity != null) entity.setNpcName(newName);
                tell(player, "§a[DNPC] §fRenamed '§e" + name + "§f' → '§e" + newName + "§f'");
            }
            case "set_state" -> {
                // Whatever NpcState.fromString returns is applied. The message prints the
                // resulting state name, so it shows what was actually set.
                NpcState state = NpcState.fromString(extra);
                npc.setState(state);
                tell(player, "§a[DNPC] §fSet §e'" + name + "'§f state to §b" + state.name());
            }
            case "set_model" -> {
                // The model id is checked and stored exactly as sent, with no trimming here.
                if (!NpcCommands.isKnownModel(extra)) {
                    tell(player, "§c[DNPC] §fModel not found: §e" + extra);
                    return;
                }
                npc.setModel(extra);
                tell(player, "§a[DNPC] §fSet §e'" + name + "'§f model to §d'" + extra + "'");
            }
            case "play_anim" -> {
                if (extra.isBlank()) return;
                npc.playAnimation(extra);
                tell(player, "§a[DNPC] §fPlaying animation §b'" + extra + "'§f on §e'" + name + "'");
            }
            case "toggle_wander" -> {
                // The toggle reads the saved flag, not the entity's flag, and writes the new value
                // to both so they stay equal.
                boolean wander = !data.canWander();
                data.setCanWander(wander);
                if (entity != null) entity.setCanWander(wander);
                tell(player, "§a[DNPC] §fWander for §e'" + name + "'§f set to §b" + wander);
            }
            case "toggle_path_loop" -> {
                // Only the saved data changes; the loop flag gets no live-entity update.
                boolean loop = !data.isLoopPath();
                data.setLoopPath(loop);
                tell(player, "§a[DNPC] §fPath loop for '§e" + name + "§f' → §b" + (loop ? "ON" : "OFF"));
            }
            case "add_waypoint" -> {
                class_243 pos = player.method_19538();
                // The number in the message is the list size after the add, so the first waypoint
                // reports #1.
                data.addWaypoint(pos.field_1352, pos.field_1351, pos.field_1350);
                tell(player, "§a[DNPC] §fAdded waypoint #" + data.getPathWaypoints().size() +
                        " to '§e" + name + "§f' at §b[" +
                        (int) pos.field_1352 + "," + (int) pos.field_1351 + "," + (int) pos.field_1350 + "]");
            }
            case "clear_waypoints" -> {
                data.clearWaypoints();
                // Both the stored waypoints and the NPC's path state are reset, one after the
                // other.
                npc.resetPath();
                tell(player, "§a[DNPC] §fCleared path for '§e" + name + "§f'");
            }
            case "tp_to_npc" -> {
                // The alive check comes first because entity supplies the target world and
                // position below.
                if (!npc.isAlive()) {
                    tell(player, "§c[DNPC] §fNPC §e'" + name + "'§f is not loaded");
                    return;
                }
                player.method_14251((class_3218) entity.method_37908(), entity.method_23317(),
                        entity.method_23318(), entity.method_23321(), player.method_36454(), player.method_36455());
                tell(player, "§a[DNPC] §fTeleported to §e'" + name + "'");
            }
            case "tp_npc_here" -> {
                if (!npc.isAlive()) {
                    tell(player, "§c[DNPC] §fNPC §e'" + name + "'§f is not loaded");
                    return;
                }
                // requestTeleport stays in the entity's own world, as /dnpc tp does.
                if (entity.method_37908() != player.method_37908()) {
                    tell(player, "§c[DNPC] §fNPC §e'" + name + "'§f is in another dimension");
                    return;
                }
                entity.method_5859(player.method_23317(), player.method_23318(), player.method_23321());
                tell(player, "§a[DNPC] §fTeleported §e'" + name + "'§f to you");
            }
            case "set_hitbox" -> {
                // Expects "width,height". A single value makes parts[1] throw
                // ArrayIndexOutOfBoundsException, which handleStaffAction turns into an
                // invalid-value message. If the width parses but the height does not, the new
                // width is already stored in data.
                String[] parts = extra.split(",");
                data.setHitboxWidth(Float.parseFloat(parts[0].trim()));
                data.setHitboxHeight(Float.parseFloat(parts[1].trim()));
                if (entity != null) {
                    // The entity receives the values read back from data, which keeps the two in
                    // step.
                    entity.setHitboxWidth(data.getHitboxWidth());
                    entity.setHitboxHeight(data.getHitboxHeight());
                }
                // Locale.ROOT keeps the decimal separator a dot whatever the server's locale; %.1f
                // shows 0.6 x 1.8 for those sizes.
                tell(player, String.format(Locale.ROOT, "§a[DNPC] §fHitbox of §e'%s'§f set to §b%.1f x %.1f",
                        name, data.getHitboxWidth(), data.getHitboxHeight()));
            }
            case "set_rotation" -> {
                // Parsed before the null check, so bad input reports an invalid value even when
                // the NPC is not loaded.
                float degrees = Float.parseFloat(extra.trim());
                if (entity == null) {
                    tell(player, "§c[DNPC] §fNPC §e'" + name + "'§f is not loaded");
                    return;
                }
                entity.setModelRotation(degrees);
                // The message shows the rotation read back from the entity, rounded to a whole
                // degree by %.0f.
                tell(player, String.format(Locale.ROOT, "§a[DNPC] §fModel rotation of §e'%s'§f set to §b%.0f°",
                        name, entity.getModelRotation()));
            }
            // An unknown action is only logged. The player gets no message and, because
            // handleStaffAction returns from its default branch, no panel re-send.
            default -> CustomDynamicNpc.LOGGER.warn("[CustomDynamicNPC] Unknown staff panel action '{}'", action);
        }
    }

    private static void tell(class_3222 player, String message) {
        // The § codes inside the messages select chat colours and styles.
        player.method_43496(class_2561.method_43470(message));
    }

    // ── Model upload ─────────────────────────────────────────────────────────

    /**
     * As StaffPanelScreen.doUpload writes it: id (max 64), then geometry, texture and animation,
     * each a flag followed, when set, by the bytes (raw or compressed).
     */
    public static void registerUploadReceiver() {
        ServerPlayNetworking.registerGlobalReceiver(UPLOAD_MODEL,
                (server, player, handler, buf, responseSender) -> {
                    String modelId = buf.method_10800(64);
                    // A part that was not sent stays null, which handleUpload treats as "keep the
                    // existing file".
                    byte[] geo = buf.readBoolean() ? buf.method_10795() : null;
                    byte[] tex = buf.readBoolean() ? buf.method_10795() : null;
                    byte[] anim = buf.readBoolean() ? buf.method_10795() : null;
                    server.execute(() -> handleUpload(server, player, modelId, geo, tex, anim));
                });
    }

    private static void handleUpload(MinecraftServer server, class_3222 player, String rawId,
                                     byte[] geo, byte[] tex, byte[] anim) {
        // The permission check runs on the server thread, after the bytes have already been read.
        if (!staffOnly(player, "upload_model")) return;
        // Lowercase, as the model manager keys folders.
        String modelId = rawId.trim().toLowerCase(Locale.ROOT);
        // After lowercasing, only a-z, 0-9, underscore and hyphen pass, so the id cannot hold a
        // slash or a dot and stays a single folder under MODELS_DIR. For example, " My_Model "
        // becomes "my_model" and passes.
        if (!modelId.matches("[a-z0-9_\\-]+") || modelId.equals("player")) {
            tell(player, "§c[DNPC] §fInvalid model id: §e" + rawId);
            return;
        }
        List<String> written = new ArrayList<>();
        try {
            // Each part may arrive compressed or raw, and each is decompressed before its content
            // is inspected.
            if (geo != null) geo = CompressionUtil.smartDecompress(geo);
            if (tex != null) tex = CompressionUtil.smartDecompress(tex);
            if (anim != null) anim = CompressionUtil.smartDecompress(anim);

            // A .bbmodel in the geometry slot is split; parts sent separately win over embedded ones.
            JsonObject bbmodel = geo != null ? asBbModel(geo) : null;
            // Geometry that parses as JSON with meta and elements is treated as a .bbmodel and
            // replaced by the converted Bedrock geometry.
            if (bbmodel != null) {
                byte[][] parts = splitBbModel(modelId, bbmodel);
                geo = parts[0];
                // A texture or animation file uploaded separately is kept; the embedded one only
                // fills an empty slot, and it may itself be null.
                if (tex == null) tex = parts[1];
                if (anim == null) anim = parts[2];
            }

            // Same world-folder root as the GUI preset save file, then MODELS_DIR and the checked
            // id.
            Path dir = server.method_27050(class_5218.field_24188).resolve(MODELS_DIR).resolve(modelId);
            // createDirectories succeeds when the folder already exists, so a re-upload reuses it.
            Files.createDirectories(dir);
            // A part not sent keeps the file already there.
            if (geo != null) { Files.write(dir.resolve("model.geo.json"), geo); written.add("geometry"); }
            if (tex != null) { Files.write(dir.resolve("texture.png"), tex); written.add("texture"); }
            if (anim != null) { Files.write(dir.resolve("animations.json"), anim); written.add("animations"); }
        } catch (Exception e) {
            // A failure in decompressing, converting or writing ends here, before the reload.
            // Files written before the failure stay on disk.
            CustomDynamicNpc.LOGGER.error("[CustomDynamicNPC] Model upload '{}' failed", modelId, e);
            tell(player, "§c[DNPC] §fUpload of §d'" + modelId + "'§f failed: " + e.getMessage());
            return;
        }

        // The whole model set is reloaded rather than just this model. hasModel then tells whether
        // this id actually loaded.
        int count = BlockbenchModelManager.getInstance().reload(server);
        broadcastModelManifest(server);
        CustomDynamicNpc.LOGGER.info("[CustomDynamicNPC] {} uploaded model '{}' ({})",
                player.method_5477().getString(), modelId, written);
        tell(player, BlockbenchModelManager.getInstance().hasModel(modelId)
                ? "§a[DNPC] §fUploaded model §d'" + modelId + "'§f (" + String.join(", ", written) +
                        "), §b" + count + "§f models loaded"
                : "§c[DNPC] §fSaved §d'" + modelId + "'§f but it did not load (model.geo.json missing or invalid?)");
        // The panel is re-sent so its model list includes the upload.
        sendOpenStaffPanel(player);
    }

    // ── Blockbench .bbmodel → Bedrock files ──────────────────────────────────

    /** The parsed root when the bytes are a .bbmodel (a JSON root with meta and elements), else null. */
    private static JsonObject asBbModel(byte[] bytes) {
        // Any parse failure, for example bytes that are not JSON text, returns null, and the
        // geometry is then written exactly as uploaded.
        try {
            JsonElement root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            if (root.isJsonObject() && root.getAsJsonObject().has("meta")
                    && root.getAsJsonObject().has("elements")) return root.getAsJsonObject();
        } catch (Exception ignored) {
            // Not JSON: written as it is.
        }
        return null;
    }

    /**
     * { geometry, first embedded PNG or null, animations or null }. Geometry follows Blockbench's
     * Bedrock export: outliner groups become bones, cubes are X-mirrored (origin x = -to.x,
     * pivot x negated, rotation x/y negated); cubes outside any group go to a "root" bone.
     */
    private static byte[][] splitBbModel(String modelId, JsonObject bb) {
        // A missing resolution leaves the texture size at 16 x 16 below.
        JsonObject res = bb.has("resolution") ? bb.getAsJsonObject("resolution") : new JsonObject();
        // Cubes are keyed by uuid in file order. addOutlinerNode removes each cube it places, so
        // whatever remains afterwards had no outliner entry; an element without a uuid gets a
        // random key and can only end up in the root bone.
        Map<String, JsonObject> cubes = new LinkedHashMap<>();
        for (JsonElement e : bb.getAsJsonArray("elements")) {
            JsonObject el = e.getAsJsonObject();
            // Elements of another type, or without from and to, are skipped. A missing type counts
            // as cube.
            if (str(el, "type", "cube").equals("cube") && el.has("from") && el.has("to"))
                cubes.put(str(el, "uuid", UUID.randomUUID().toString()), el);
        }
        // Newer files keep group data in "groups" and only uuids + children in the outliner.
        Map<String, JsonObject> groups = new HashMap<>();
        // Group data is keyed by uuid, so a bare outliner entry can find its name, origin and
        // rotation.
        if (bb.has("groups")) for (JsonElement g : bb.getAsJsonArray("groups"))
            if (g.isJsonObject()) groups.put(str(g.getAsJsonObject(), "uuid", ""), g.getAsJsonObject());

        JsonArray bones = new JsonArray();
        // The root bone has no parent and a zero pivot, and it collects only the leftover cubes.
        JsonObject rootBone = bone("root", null, new double[3], new double[3]);
        // Top-level outliner entries are walked with parentIsRoot set to true, so their bones get
        // no parent field.
        if (bb.has("outliner")) for (JsonElement node : bb.getAsJsonArray("outliner"))
            addOutlinerNode(node, rootBone, true, bones, cubes, groups);
        for (JsonObject el : cubes.values()) rootBone.getAsJsonArray("cubes").add(cube(el));
        // The root bone is appended last, and only when it holds cubes.
        if (rootBone.getAsJsonArray("cubes").size() > 0) bones.add(rootBone);
        // Every bone starts with an empty cubes array so children can be added to it; arrays still
        // empty at the end are removed.
        for (JsonElement b : bones)
            if (b.getAsJsonObject().getAsJsonArray("cubes").size() == 0) b.getAsJsonObject().remove("cubes");

        JsonObject description = new JsonObject();
        // The identifier is "geometry." plus the id, for example geometry.goblin for the id
        // goblin.
        description.addProperty("identifier", "geometry." + modelId);
        description.addProperty("texture_width", res.has("width") ? res.get("width").getAsInt() : 16);
        description.addProperty("texture_height", res.has("height") ? res.get("height").getAsInt() : 16);
        JsonObject geometry = new JsonObject();
        geometry.add("description", description);
        geometry.add("bones", bones);
        JsonArray geometries = new JsonArray();
        geometries.add(geometry);
        JsonObject geoFile = new JsonObject();
        geoFile.addProperty("format_version", "1.12.0");
        geoFile.add("minecraft:geometry", geometries);

        byte[] texture = null;
        // Only the first texture whose source is an embedded PNG data URL is taken. Textures
        // stored as file paths are ignored.
        if (bb.has("textures")) for (JsonElement t : bb.getAsJsonArray("textures")) {
            String source = str(t.getAsJsonObject(), "source", "");
            if (source.startsWith("data:image/png;base64,")) {
                // The MIME decoder tolerates line breaks in the base64 text. The payload starts
                // after the first comma.
                texture = Base64.getMimeDecoder().decode(source.substring(source.indexOf(',') + 1));
                break;
            }
        }

        // The animations array is written back as its JSON text, unchanged, and only when it is
        // non-empty. An empty array leaves any existing animations.json in place.
        byte[] animations = bb.has("animations") && bb.getAsJsonArray("animations").size() > 0
                ? bb.get("animations").toString().getBytes(StandardCharsets.UTF_8) : null;

        // The slot order geometry, texture, animations is what handleUpload reads as parts[0],
        // parts[1] and parts[2].
        return new byte[][]{geoFile.toString().getBytes(StandardCharsets.UTF_8), texture, animations};
    }

    private static void addOutlinerNode(JsonElement node, JsonObject parent, boolean parentIsRoot, JsonArray bones,
                                        Map<String, JsonObject> cubes, Map<String, JsonObject> groups) {
        // A plain string child is a cube uuid. Removing it from cubes both places the cube and
        // keeps it out of the root bone later. A uuid that is unknown or already placed is
        // skipped.
        if (node.isJsonPrimitive()) {
            // An element uuid: the cube belongs to the enclosing bone.
            JsonObject el = cubes.remove(node.getAsString());
            if (el != null) parent.getAsJsonArray("cubes").add(cube(el));
            return;
        }
        JsonObject group = node.getAsJsonObject();
        // A group that carries its own name is used directly. Otherwise its data is looked up in
        // groups by uuid, falling back to the node itself when the uuid is not found.
        JsonObject info = group.has("name") ? group : groups.getOrDefault(str(group, "uuid", ""), group);
        // A nameless group is named bone plus the current bone count, for example bone3 when three
        // bones already exist. A child bone takes its parent's name as its parent field.
        JsonObject bone = bone(str(info, "name", "bone" + bones.size()),
                parentIsRoot ? null : parent.get("name").getAsString(),
                vec(info, "origin", 3), vec(info, "rotation", 3));
        bones.add(bone);
        // Children are walked depth-first after their bone has been added, so a parent always
        // comes before its children in the bones array.
        if (group.has("children")) for (JsonElement child : group.getAsJsonArray("children"))
            addOutlinerNode(child, bone, false, bones, cubes, groups);
    }

    private static JsonObject bone(String name, String parent, double[] origin, double[] rotation) {
        JsonObject bone = new JsonObject();
        bone.addProperty("name", name);
        if (parent != null) bone.addProperty("parent", parent);
        // X is negated in the pivot; a group origin of [4, 12, -2] becomes the pivot [-4, 12, -2].
        bone.add("pivot", nums(-origin[0], origin[1], origin[2]));
        // Rotation is written only when it is nonzero. X and y are negated and z is kept, so [10,
        // 20, 30] becomes [-10, -20, 30].
        if (rotation[0] != 0 || rotation[1] != 0 || rotation[2] != 0)
            bone.add("rotation", nums(-rotation[0], -rotation[1], rotation[2]));
        bone.add("cubes", new JsonArray());
        return bone;
    }

    /** bbmodel element (from/to/origin/rotation/uv_offset) → Bedrock cube. */
    private static JsonObject cube(JsonObject el) {
        // Missing vectors read as zeros through vec, so an element without origin or uv_offset
        // still converts.
        double[] from = vec(el, "from", 3), to = vec(el, "to", 3);
        double[] origin = vec(el, "origin", 3), rotation = vec(el, "rotation", 3), uv = vec(el, "uv_offset", 2);
        JsonObject cube = new JsonObject();
        // The origin uses -to.x, which is the minimum corner after mirroring X. For example, from
        // [-2, 0, -1] and to [3, 4, 1] give origin [-3, 0, -1] and size [5, 4, 2].
        cube.add("origin", nums(-to[0], from[1], from[2]));
        cube.add("size", nums(to[0] - from[0], to[1] - from[1], to[2] - from[2]));
        // A cube's pivot and rotation are emitted only when it is rotated; otherwise the element's
        // origin goes unused.
        if (rotation[0] != 0 || rotation[1] != 0 || rotation[2] != 0) {
            cube.add("pivot", nums(-origin[0], origin[1], origin[2]));
            cube.add("rotation", nums(-rotation[0], -rotation[1], rotation[2]));
        }
        // inflate is copied only when present and nonzero, and mirror only when mirror_uv is true.
        if (el.has("inflate") && el.get("inflate").getAsDouble() != 0) cube.add("inflate", num(el.get("inflate").getAsDouble()));
        if (el.has("mirror_uv") && el.get("mirror_uv").getAsBoolean()) cube.addProperty("mirror", true);
        // uv_offset becomes the cube's uv; a missing offset gives [0, 0].
        cube.add("uv", nums(uv[0], uv[1]));
        return cube;
    }

    // ── JSON helpers ─────────────────────────────────────────────────────────

    private static String str(JsonObject o, String key, String fallback) {
        // Objects, arrays and JSON null are not primitives, so they return the fallback instead of
        // throwing.
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : fallback;
    }

    private static double[] vec(JsonObject o, String key, int size) {
        double[] v = new double[size];
        if (o.has(key) && o.get(key).isJsonArray()) {
            JsonArray a = o.getAsJsonArray(key);
            // A shorter array leaves the remaining slots at 0 and a longer one is cut to size. A
            // non-numeric entry still throws from getAsDouble.
            for (int i = 0; i < size && i < a.size(); i++) v[i] = a.get(i).getAsDouble();
        }
        return v;
    }

    /** Whole numbers as integers, and never -0. */
    private static JsonPrimitive num(double v) {
        // Adding 0.0 turns -0.0 into 0.0, so negating a zero coordinate does not print -0.
        v += 0.0;
        // Whole values under 1e9 become longs, so 4.0 is written as 4, while 2.5 stays 2.5.
        return v == Math.rint(v) && Math.abs(v) < 1e9 ? new JsonPrimitive((long) v) : new JsonPrimitive(v);
    }

    private static JsonArray nums(double... values) {
        JsonArray a = new JsonArray();
        for (double v : values) a.add(num(v));
        return a;
    }

    // ── GUI presets and NPC GUI events ───────────────────────────────────────

    /**
     * The GUI editor's packets, staff only (as /dnpc), handled on the server thread. GUI_EVENT is
     * registered with the other receivers.
     */
    public static void registerPresetReceivers() {
        // This request has no payload, and all of its work runs inside server.execute.
        ServerPlayNetworking.registerGlobalReceiver(REQUEST_GUI_PRESETS,
                (server, player, handler, buf, responseSender) -> server.execute(() -> {
                    if (staffOnly(player, "request_gui_presets")) sendGuiPresets(player);
                }));

        // The preset's toJson, as GuiNodeEditorScreen.savePreset writes it; replaces the same id.
        ServerPlayNetworking.registerGlobalReceiver(SAVE_GUI_PRESET,
                (server, player, handler, buf, responseSender) -> {
                    // The whole preset arrives as one string and is parsed later, on the server
                    // thread.
                    String json = buf.method_19772();
                    server.execute(() -> {
                        if (!staffOnly(player, "save_gui_preset")) return;
                        var preset = parsePreset(json);
                        // parsePreset turns malformed JSON or a missing id into null. A blank id
                        // is refused as well.
                        if (preset == null || preset.getId().isBlank()) {
                            tell(player, "§c[DNPC] §fInvalid GUI preset");
                            return;
                        }
                        // Replaces any preset with the same id and writes the file at once.
                        GuiPresetManager.getInstance().savePreset(preset);
                        tell(player, "§a[DNPC] §fSaved GUI preset §d'" + preset.getId() + "'");
                        // The sender receives the updated list right after the save.
                        sendGuiPresets(player);
                    });
                });

        ServerPlayNetworking.registerGlobalReceiver(DELETE_GUI_PRESET,
                (server, player, handler, buf, responseSender) -> {
                    String id = buf.method_19772();
                    server.execute(() -> {
                        if (!staffOnly(player, "delete_gui_preset")) return;
                        // The file is written only when something was removed, but the list is
                        // re-sent either way.
                        tell(player, GuiPresetManager.getInstance().deletePreset(id)
                                ? "§a[DNPC] §fDeleted GUI preset §d'" + id + "'"
                                : "§c[DNPC] §fGUI preset not found: §e" + id);
                        sendGuiPresets(player);
                    });
                });

        // NPC id, preset id ("" clears the NPC's layout), as GuiPresetListScreen writes them.
        ServerPlayNetworking.registerGlobalReceiver(ASSIGN_GUI_PRESET,
                (server, player, handler, buf, responseSender) -> {
                    UUID npcId = buf.method_10790();
                    String id = buf.method_19772();
                    server.execute(() -> {
                        if (!staffOnly(player, "assign_gui_preset")) return;
                        ServerNpc npc = NpcManager.getInstance().getNpc(npcId);
                        if (npc == null) {
                            tell(player, "§c[DNPC] §fNPC not found: §e" + npcId);
                        } else if (!NpcGuiManager.getInstance().setPresetLayout(npc, id)) {
                            tell(player, "§c[DNPC] §fGUI preset not found: §e" + id);
                        } else {
                            tell(player, id.isEmpty()
                                    ? "§a[DNPC] §fCleared the GUI of §e'" + npc.getData().getName() + "'"
                                    : "§a[DNPC] §fAssigned GUI preset §d'" + id + "'§f to §e'" + npc.getData().getName() + "'");
                        }
                    });
                });

        ServerPlayNetworking.registerGlobalReceiver(REQUEST_COMMANDS,
                (server, player, handler, buf, responseSender) -> server.execute(() -> {
                    if (staffOnly(player, "request_commands")) sendCommands(server, player);
                }));
    }

    /** Same gate as /dnpc. */
    private static boolean staffOnly(class_3222 player, String packet) {
        if (player.method_5687(2)) return true;
        // A refusal is only logged; the player is not told.
        CustomDynamicNpc.LOGGER.warn("[CustomDynamicNPC] {} sent {} without permission",
                player.method_5477().getString(), packet);
        return false;
    }

    private static GuiPreset parsePreset(String json) {
        try {
            // Any RuntimeException from parsing, including one caused by a missing id, becomes
            // null, so the caller answers with a single message.
            return GuiPreset.fromJson(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A JSON array of the presets' toJson objects, behind a flag telling whether it is compressed. */
    private static void sendGuiPresets(class_3222 player) {
        StringBuilder json = new StringBuilder("[");
        for (var preset : GuiPresetManager.getInstance().getAllPresets())
            json.append(json.length() > 1 ? "," : "").append(preset.toJson());
        // No prefix is given, so the packet holds just the flag and the bytes.
        sendFlagged(player, SYNC_GUI_PRESETS, null, json.append(']').toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The string when given, then the bytes behind a flag telling whether they are compressed (only when smaller). */
    private static void sendFlagged(class_3222 player, class_2960 channel, String prefix, byte[] raw) {
        byte[] compressed = CompressionUtil.compress(raw);
        // Strict comparison: when both sizes are equal, the raw bytes are sent.
        boolean useCompressed = compressed.length < raw.length;
        class_2540 buf = PacketByteBufs.create();
        // The prefix, when given, comes before the flag; SYNC_SERVER_CONFIG uses it for the file
        // name.
        if (prefix != null) buf.method_10814(prefix);
        buf.writeBoolean(useCompressed);
        buf.method_10813(useCompressed ? compressed : raw);
        ServerPlayNetworking.send(player, channel, buf);
    }

    /** A count, then every literal command path the player may use ("dnpc", "dnpc spawn", ...), sorted. */
    private static void sendCommands(MinecraftServer server, class_3222 player) {
        List<String> paths = new ArrayList<>();
        // The walk starts at the command tree root with the player's source, so canUse filters by
        // what this player may run.
        addCommandPaths(server.method_3734().method_9235().getRoot(), "", player.method_5671(), paths);
        // Sorted alphabetically, so "dnpc" comes before "dnpc spawn".
        Collections.sort(paths);
        class_2540 buf = PacketByteBufs.create();
        buf.writeInt(paths.size());
        for (String path : paths) buf.method_10814(path);
        ServerPlayNetworking.send(player, SYNC_COMMANDS, buf);
    }

    /** Literal children only: the walk stops at arguments. */
    private static <S> void addCommandPaths(CommandNode<S> node, String prefix, S source,
                                            List<String> paths) {
        for (var child : node.getChildren()) {
            // Argument nodes and nodes the source cannot use are skipped, together with everything
            // below them.
            if (!(child instanceof LiteralCommandNode) || !child.canUse(source)) continue;
            // Each literal adds its own path before recursing, so both "dnpc" and "dnpc spawn"
            // appear in the list.
            paths.add(prefix + child.getName());
            addCommandPaths(child, prefix + child.getName() + " ", source, paths);
        }
    }

    /** NpcGuiManager finds the action (with its condition and asServer flag) and runs it. */
    private static void handleGuiEvent(MinecraftServer server, class_3222 player, UUID npcId, String type, String data) {
        ServerNpc npc = NpcManager.getInstance().getNpc(npcId);
        // An unknown NPC id ends the event without any reply.
        if (npc == null) return;
        var guis = NpcGuiManager.getInstance();
        var action = guis.actionToRun(player, npc, type, data);
        // A null action means nothing is to run, and nothing is sent.
        if (action == null) return;
        // read_config is handled here instead of by runAction: the action's data, trimmed, names
        // the file to send back.
        if (type.equals("read_config")) sendServerConfig(server, player, action.getData().trim());
        else guis.runAction(server, player, npc, action);
    }

    /**
     * read_config: a file under the server folder (the world folder's parent) as
     * SYNC_SERVER_CONFIG: its name, then its flagged bytes. A path that leaves the folder, also
     * through a link, is refused.
     */
    private static void sendServerConfig(MinecraftServer server, class_3222 player, String name) {
        try {
            // The root is the real path of the world folder's parent, so the startsWith checks
            // below compare real paths.
            Path root = server.method_27050(class_5218.field_24188).toAbsolutePath().normalize().getParent().toRealPath();
            Path file = root.resolve(name).normalize();
            // All checks must pass: a name of at most 512 characters, a normalized path still
            // under root (so "../x" is refused), its real path under root as well (which catches a
            // link that points outside), and a regular file. A missing file makes toRealPath throw
            // and lands in the refusal below.
            if (name.length() <= 512 && file.startsWith(root) && file.toRealPath().startsWith(root) && Files.isRegularFile(file)) {
                sendFlagged(player, SYNC_SERVER_CONFIG, name, Files.readAllBytes(file));
                return;
            }
        } catch (Exception e) {
            // Missing, unreadable or not a path: refused below.
        }
        // Every refusal or failure reaches this line, so the player sees the same message whatever
        // the cause.
        tell(player, "§c[DNPC] §fCannot read config file: §e" + name);
    }

    public static void registerZoneReceivers() {
        // Action, zone id, data, as GuiZonePanelScreen.sendAction and the pickers' tryAdd write
        // them; handled on the server thread.
        ServerPlayNetworking.registerGlobalReceiver(ZONE_PANEL_ACTION,
                (server, player, handler, buf, responseSender) -> {
                    String action = buf.method_19772();
                    String zoneId = buf.method_19772();
                    String data = buf.method_19772();
                    // handleZoneAction performs the permission check itself, on the server thread.
                    server.execute(() -> handleZoneAction(server, player, action, zoneId, data));
                });
    }

    /**
     * Changes made from the panel re-send it; variant_add and drop_add come from the pickers, which
     * stay open and send refresh when the player goes back.
     */
    private static void handleZoneAction(MinecraftServer server, class_3222 player, String action,
                                         String zoneId, String data) {
        // Same gate as /dnpc.
        if (!staffOnly(player, "zone action " + action)) return;
        var manager = MobZoneManager.getInstance();
        var zone = manager.getZone(zoneId);
        // Only refresh, save and create may name a zone that does not exist; every other action
        // needs an existing zone.
        if (zone == null && !List.of("refresh", "save", "create").contains(action)) {
            tell(player, "§c[DNPC] §fZone not found: §e" + zoneId);
            return;
        }
        try {
            switch (action) {
                // refresh only re-sends the panel, which the pickers request when the player goes
                // back.
                case "refresh" -> { }
                case "save" -> {
                    // Writing goes through manager.save here; the edit branches below do not call
                    // it.
                    manager.save(server);
                    tell(player, "§a[DNPC] §fSaved §b" + manager.getAllZones().size() + "§f mob zones");
                }
                case "create" -> {
                    if (zone != null) {
                        tell(player, "§c[DNPC] §fZone already exists: §e" + zoneId);
                        return;
                    }
                    // The coordinates are parsed before createZone, so bad input creates no zone.
                    int[] c = ints(data, 6);
                    zone = manager.createZone(zoneId);
                    setCorners(zone, c);
                    // The new zone's dimension is the player's current world, not a value taken
                    // from the packet.
                    zone.setDimension(player.method_37908().method_27983().method_29177().toString());
                    tell(player, "§a[DNPC] §fCreated zone §e'" + zoneId + "'§f in §b" + zone.getDimension());
                }
                case "set_bounds" -> {
                    setCorners(zone, ints(data, 6));
                    tell(player, "§a[DNPC] §fBounds of zone §e'" + zoneId + "'§f set to §b[" + zone.getMinX() + ","
                            + zone.getMinY() + "," + zone.getMinZ() + "] → [" + zone.getMaxX() + ","
                            + zone.getMaxY() + "," + zone.getMaxZ() + "]");
                }
                case "set_settings" -> {
                    // Exactly two ints, spawn delay in ticks and then max alive mobs. The message
                    // prints the values read back from the zone.
                    int[] s = ints(data, 2);
                    zone.setSpawnDelayTicks(s[0]);
                    zone.setMaxAliveMobs(s[1]);
                    tell(player, "§a[DNPC] §fZone §e'" + zoneId + "'§f: spawn delay §b" + zone.getSpawnDelayTicks()
                            + "§f ticks, max alive §b" + zone.getMaxAliveMobs());
                }
                case "toggle_enabled" -> {
                    zone.setEnabled(!zone.isEnabled());
                    tell(player, "§a[DNPC] §fZone §e'" + zoneId + "'§f " + (zone.isEnabled() ? "§aenabled" : "§cdisabled"));
                }
                case "delete" -> {
                    manager.removeZone(zoneId, server);
                    tell(player, "§a[DNPC] §fDeleted zone §e'" + zoneId + "'");
                }
                case "variant_remove", "drop_remove" -> {
                    boolean variant = action.equals("variant_remove");
                    // List<?> lets a single branch remove from either list by position.
                    List<?> list = variant ? zone.getVariants() : zone.getDrops();
                    // 1-based, as the panel numbers the rows.
                    int index = Integer.parseInt(data.trim());
                    // Rejects "0" and anything past the end with a message. For example, with
                    // three drops, "3" removes list index 2.
                    if (index < 1 || index > list.size()) {
                        tell(player, "§c[DNPC] §fNo " + (variant ? "variant" : "drop") + " #" + index
                                + " in zone §e'" + zoneId + "'");
                        return;
                    }
                    // index - 1 is an int, so this removes by position, not by value.
                    list.remove(index - 1);
                    tell(player, "§a[DNPC] §fRemoved " + (variant ? "variant" : "drop") + " #" + index
                            + " from zone §e'" + zoneId + "'");
                }
                case "variant_add" -> {
                    // name,damage,speed,health,trackingRange,modelId,hitboxW,hitboxH,walkAnim,attackAnim;
                    // fields missing at the end keep the MobVariant defaults.
                    String[] f = data.split(",");
                    // An empty string splits into one empty field, which the blank check refuses.
                    // Input made only of commas splits into no fields at all, which the length
                    // test catches.
                    if (f.length == 0 || f[0].isBlank()) {
                        tell(player, "§c[DNPC] §fA variant needs a name");
                        return;
                    }
                    var v = new MobVariant(f[0].trim());
                    // A bad number throws and nothing is added. split drops trailing empty fields,
                    // so "Goblin,,," keeps every default, but an empty field in the middle, as in
                    // "Goblin,,3", fails to parse.
                    if (f.length > 1) v.setDamage(Double.parseDouble(f[1].trim()));
                    if (f.length > 2) v.setSpeed(Double.parseDouble(f[2].trim()));
                    if (f.length > 3) v.setHealth(Double.parseDouble(f[3].trim()));
                    if (f.length > 4) v.setTrackingRange(Double.parseDouble(f[4].trim()));
                    if (f.length > 5) v.setModelId(f[5].trim());
                    if (f.length > 6) v.setHitboxWidth(Float.parseFloat(f[6].trim()));
                    if (f.length > 7) v.setHitboxHeight(Float.parseFloat(f[7].trim()));
                    if (f.length > 8) v.setWalkAnim(f[8].trim());
                    if (f.length > 9) v.setAttackAnim(f[9].trim());
                    zone.getVariants().add(v);
                    tell(player, String.format(Locale.ROOT,
                            "§a[DNPC] §fAdded variant §e'%s'§f (DMG %.1f, SPD %.2f, HP %.0f, model §d%s§f) to zone §e'%s'",
                            v.getName(), v.getDamage(), v.getSpeed(), v.getHealth(), v.getModelId(), zoneId));
                    // Returns without re-sending the panel, because the picker stays open.
                    return;
                }
                case "drop_add" -> {
                    // itemId,min,max,chance; min and max may come as decimals ("1.0").
                    String[] f = data.split(",");
                    // All four fields are required; fewer throw ArrayIndexOutOfBoundsException,
                    // which is caught below. The counts are truncated through a double, so "2.9"
                    // gives 2.
                    var drop = new MobDrop(f[0].trim(),
                            (int) Double.parseDouble(f[1].trim()), (int) Double.parseDouble(f[2].trim()),
                            Float.parseFloat(f[3].trim()));
                    zone.getDrops().add(drop);
                    // The chance is shown as a rounded percentage; a chance of 0.5 shows 50%.
                    tell(player, String.format(Locale.ROOT, "§a[DNPC] §fAdded drop §e%s§f (%d-%d) @ §b%d%%§f to zone §e'%s'",
                            drop.getItemId(), drop.getMinCount(), drop.getMaxCount(),
                            Math.round(drop.getChance() * 100), zoneId));
                    return;
                }
                default -> {
                    CustomDynamicNpc.LOGGER.warn("[CustomDynamicNPC] Unknown zone panel action '{}'", action);
                    return;
                }
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // A parse error in any branch ends here, with no panel re-send.
            tell(player, "§c[DNPC] §fInvalid value for " + action + ": §e" + data);
            return;
        }
        // Reached by refresh, save, create, set_bounds, set_settings, toggle_enabled, delete, and
        // both remove actions when they succeed.
        sendOpenZonePanel(player);
    }

    /** Exactly count comma-separated ints. */
    private static int[] ints(String data, int count) {
        String[] parts = data.split(",");
        // A wrong count is raised as NumberFormatException, so callers need only one catch;
        // "1,2,3" with count 6 throws. split drops trailing empty fields, so "1,2,3,4,5,6," still
        // counts as six.
        if (parts.length != count) throw new NumberFormatException(data);
        int[] values = new int[count];
        for (int i = 0; i < count; i++) values[i] = Integer.parseInt(parts[i].trim());
        return values;
    }

    /** x1,y1,z1,x2,y2,z2. */
    private static void setCorners(MobZone zone, int[] c) {
        // The two corners are stored as given; the panel reads them back through the zone's min
        // and max getters.
        zone.setPos1(new class_2338(c[0], c[1], c[2]));
        zone.setPos2(new class_2338(c[3], c[4], c[5]));
    }

    /**
     * Per zone (sorted by id): id, min and max corners, dimension, spawn delay, max alive, enabled,
     * live mobs, then the variants and the drops, each list counted.
     */
    public static void sendOpenZonePanel(class_3222 player) {
        // A sorted copy, so the panel lists the zones by id in a stable order.
        var zones = new ArrayList<>(MobZoneManager.getInstance().getAllZones());
        zones.sort((a, b) -> a.getId().compareTo(b.getId()));
        class_2540 buf = PacketByteBufs.create();
        buf.writeInt(zones.size());
        for (var zone : zones) {
            buf.method_10814(zone.getId());
            buf.writeInt(zone.getMinX());
            buf.writeInt(zone.getMinY());
            buf.writeInt(zone.getMinZ());
            buf.writeInt(zone.getMaxX());
            buf.writeInt(zone.getMaxY());
            buf.writeInt(zone.getMaxZ());
            buf.method_10814(zone.getDimension());
            buf.writeInt(zone.getSpawnDelayTicks());
            buf.writeInt(zone.getMaxAliveMobs());
            buf.writeBoolean(zone.isEnabled());
            // Only the number of live mob ids is sent, not the ids themselves.
            buf.writeInt(zone.getActiveMobIds().size());
            buf.writeInt(zone.getVariants().size());
            for (var v : zone.getVariants()) {
                buf.method_10814(v.getName());
                buf.writeDouble(v.getDamage());
                buf.writeDouble(v.getSpeed());
                buf.writeDouble(v.getHealth());
                buf.writeDouble(v.getTrackingRange());
                // The variant fields follow the order the client reads them; the skin id sits
                // between tracking range and model id.
                buf.method_10814(v.getSkinId());
                buf.method_10814(v.getModelId());
                buf.writeFloat(v.getHitboxWidth());
                buf.writeFloat(v.getHitboxHeight());
                buf.method_10814(v.getWalkAnim());
                buf.method_10814(v.getAttackAnim());
            }
            buf.writeInt(zone.getDrops().size());
            for (var d : zone.getDrops()) {
                buf.method_10814(d.getItemId());
                buf.writeInt(d.getMinCount());
                buf.writeInt(d.getMaxCount());
                buf.writeFloat(d.getChance());
            }
        }
        ServerPlayNetworking.send(player, OPEN_ZONE_PANEL, buf);
    }
}
