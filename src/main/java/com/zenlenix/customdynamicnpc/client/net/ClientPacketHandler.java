/*
 * Registers one client-side receiver for each server-to-client channel in NpcNetworking, each of
 * which decodes its packet and hands the result to the matching client manager or screen. Every
 * receiver reads all of its fields inside the networking callback, in the exact order the server
 * wrote them, and only then schedules a task with client.execute. That task updates
 * ClientNpcManager, ClientModelManager, ClientModelSyncManager or GuiEditorData, or builds and
 * opens a screen. The one client-to-server message, an acknowledgement built by sendAck, goes out
 * after NPC data has been applied. register has to run before the server starts sending these
 * packets, or they arrive with no handler.
 */
package com.zenlenix.customdynamicnpc.client.net;

import com.zenlenix.customdynamicnpc.CustomDynamicNpc;
import com.zenlenix.customdynamicnpc.client.gui.GuiZonePanelScreen;
import com.zenlenix.customdynamicnpc.client.gui.NpcGuiScreen;
import com.zenlenix.customdynamicnpc.client.gui.StaffPanelScreen;
import com.zenlenix.customdynamicnpc.client.gui.editor.GuiEditorData;
import com.zenlenix.customdynamicnpc.client.model.ClientModelManager;
import com.zenlenix.customdynamicnpc.client.model.ClientModelSyncManager;
import com.zenlenix.customdynamicnpc.client.render.ClientNpc;
import com.zenlenix.customdynamicnpc.client.render.ClientNpcManager;
import com.zenlenix.customdynamicnpc.compression.CompressionUtil;
import com.zenlenix.customdynamicnpc.net.NpcNetworking;
import com.zenlenix.customdynamicnpc.npc.NpcData;
import com.zenlenix.customdynamicnpc.npc.NpcState;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_310;

/**
 * All server→client packet handlers.
 */
@Environment(EnvType.CLIENT)
public class ClientPacketHandler {

    /**
     * Each lambda below has the same two phases: a synchronous decode of the buffer, then a
     * deferred task that captures only the decoded locals and never the buffer. Reads must match
     * the server's write order and types field for field; one extra or missing read shifts every
     * later field and corrupts the whole packet.
     */
    public static void register() {

        // ── Full NPC data sync ───────────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(NpcNetworking.SYNC_NPC_DATA,
                (client, handler, buf, responseSender) -> {
                    // The entity id comes before the NpcData body, so it must be read first;
                    // NpcData.readFromBuf then consumes the rest of the payload.
                    int entityId = buf.readInt();
                    NpcData data = NpcData.readFromBuf(buf);
                    client.execute(() -> {
                        // getOrCreate is keyed by both the NPC UUID and the network entity id, so
                        // a first sync creates the client NPC and later syncs reuse it.
                        ClientNpc cnpc = ClientNpcManager.getInstance()
                                .getOrCreate(data.getId(), entityId);
                        // The whole NpcData snapshot is applied here, unlike SYNC_STATE below,
                        // which changes only the state.
                        cnpc.updateFromData(data);
                        CustomDynamicNpc.LOGGER.debug(
                                "[Client] Synced NPC data: {} (entity {})",
                                data.getName(), entityId);
                        // The acknowledgement is sent only after updateFromData has run on the
                        // client thread, so when the server receives it the data has already been
                        // applied.
                        sendAck(data.getId(), "data_received");
                    });
                });

        // ── NPC removal ──────────────────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(NpcNetworking.REMOVE_NPC,
                (client, handler, buf, responseSender) -> {
                    // The packet carries the NPC UUID followed by an entity id; removal uses only
                    // the UUID.
                    UUID npcId = buf.method_10790();
                    buf.readInt(); // entityId — unused
                    client.execute(() -> {
                        ClientNpcManager.getInstance().remove(npcId);
                        // Logging happens after the remove call whether or not the manager held an
                        // NPC with this UUID.
                        CustomDynamicNpc.LOGGER.debug("[Client] Removed NPC: {}", npcId);
                    });
                });

        // ── Play animation ───────────────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(NpcNetworking.PLAY_ANIMATION,
                (client, handler, buf, responseSender) -> {
                    // Field order is entity id, animation id, then speed; all three must be read
                    // even though speed only reaches the debug log.
                    int    entityId    = buf.readInt();
                    String animationId = buf.method_19772();
                    float  speed       = buf.readFloat();
                    client.execute(() -> {
                        // Lookup is by entity id, not UUID, so an animation for an NPC that has no
                        // client entry yet (for example before SYNC_NPC_DATA arrives) is dropped
                        // without a message.
                        ClientNpc cnpc = ClientNpcManager.getInstance().getByEntityId(entityId);
                        if (cnpc != null) {
                            cnpc.playAnimation(animationId);
                            CustomDynamicNpc.LOGGER.debug(
                                    "[Client] Playing animation '{}' on NPC {} (speed {})",
                                    animationId, entityId, speed);
                        }
                    });
                });

        // ── Open NPC GUI ─────────────────────────────────────────────────────
        // Layout JSON may be compressed; client decompresses before opening screen.
        ClientPlayNetworking.registerGlobalReceiver(NpcNetworking.OPEN_GUI,
                (client, handler, buf, responseSender) -> {
                    int    entityId    = buf.readInt();
                    UUID   npcUuid     = buf.method_10790();
                    String npcName     = buf.method_19772();
                    // The compression flag is sent before the byte array, so both the flag and the
                    // raw bytes are read here and the choice is made later on the client thread.
                    boolean isCompressed = buf.readBoolean();
                    byte[] layoutBytes = buf.method_10795();
                    client.execute(() -> {
                        // Unlike model geometry, layout decompression runs inside the
                        // client-thread task, so a large layout is inflated on the main thread.
                        byte[] decompressed = isCompressed
                                ? CompressionUtil.decompress(layoutBytes)
                                : layoutBytes;
                        // The layout is always decoded as UTF-8 whether it arrived compressed or
                        // not.
                        String layoutJson = new String(decompressed, StandardCharsets.UTF_8);
                        CustomDynamicNpc.LOGGER.debug(
                                "[Client] Opening GUI for NPC '{}' ({}bytes → {}bytes)",
                                npcName, layoutBytes.length, decompressed.length);
                        // The screen is opened through class_310.method_1551().method_1507 with
                        // the raw layout JSON; parsing it is left to NpcGuiScreen.
                        class_310.method_1551().method_1507(
                                new NpcGuiScreen(entityId, npcUuid, npcName, layoutJson));
                    });
                });

        // ── NPC state sync ───────────────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(NpcNetworking.SYNC_STATE,
                (client, handler, buf, responseSender) -> {
                    int    entityId = buf.readInt();
                    String stateStr = buf.method_19772();
                    client.execute(() -> {
                        ClientNpc cnpc = ClientNpcManager.getInstance().getByEntityId(entityId);
                        // Unknown entity ids are ignored; the state string is converted with
                        // NpcState.fromString only after a matching client NPC is found.
                        if (cnpc != null) cnpc.updateState(NpcState.fromString(stateStr));
                    });
                });

        // ── Open staff panel ─────────────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(NpcNetworking.OPEN_STAFF_PANEL,
                (client, handler, buf, responseSender) -> {
                    // The payload is three length-prefixed sections in fixed order: NPC entries,
                    // model ids, state names. A count of zero yields an empty list and no reads
                    // for that section.
                    int npcCount = buf.readInt();
                    List<StaffPanelScreen.NpcEntry> entries = new java.util.ArrayList<>();
                    for (int i = 0; i < npcCount; i++) {
                        // Java evaluates constructor arguments left to right, so the fourteen
                        // reads happen in parameter order: a UUID, four strings, two booleans,
                        // three floats, three doubles, then a final string. Reordering the
                        // NpcEntry parameters changes the wire format.
                        entries.add(new StaffPanelScreen.NpcEntry(
                                buf.method_10790(), buf.method_19772(), buf.method_19772(),
                                buf.method_19772(), buf.method_19772(), buf.readBoolean(),
                                buf.readBoolean(), buf.readFloat(), buf.readFloat(),
                                buf.readFloat(), buf.readDouble(), buf.readDouble(),
                                buf.readDouble(), buf.method_19772()));
                    }
                    // The model count is read only after every NPC entry has been consumed,
                    // because it follows them in the stream.
                    int modelCount = buf.readInt();
                    List<String> models = new java.util.ArrayList<>();
                    for (int i = 0; i < modelCount; i++) models.add(buf.method_19772());
                    int stateCount = buf.readInt();
                    List<String> states = new java.util.ArrayList<>();
                    for (int i = 0; i < stateCount; i++) states.add(buf.method_19772());
                    // All three lists are complete before the task is scheduled, so the screen
                    // receives fully built lists.
                    client.execute(() -> {
                        CustomDynamicNpc.LOGGER.debug(
                                "[Client] Opening staff panel with {} NPCs, {} models",
                                entries.size(), models.size());
                        class_310.method_1551().method_1507(
                                new StaffPanelScreen(entries, models, states));
                    });
                });

        // ── Model data sync ──────────────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(NpcNetworking.SYNC_MODEL_DATA,
                (client, handler, buf, responseSender) -> {
                    String  modelId = buf.method_19772();
                    // Geometry and texture are each preceded by a presence flag; when a flag is
                    // false no bytes are read for that part and an empty array stands in.
                    boolean hasGeo  = buf.readBoolean();
                    byte[]  geoBytes = hasGeo ? buf.method_10795() : new byte[0];
                    boolean hasTex  = buf.readBoolean();
                    byte[]  texBytes = hasTex ? buf.method_10795() : new byte[0];
                    // Decompress geo before the main-thread block
                    byte[]  decompGeo = hasGeo ? CompressionUtil.smartDecompress(geoBytes) : geoBytes;
                    client.execute(() -> {
                        // The model is loaded before ClientModelSyncManager is told it arrived, so
                        // anything reacting to onModelReceived can already find the loaded model.
                        ClientModelManager.getInstance().loadModel(modelId, decompGeo, texBytes);
                        ClientModelSyncManager.getInstance().onModelReceived(modelId);
                        CustomDynamicNpc.LOGGER.info(
                                "[Client] Received model '{}' ({}b geo, {}b tex)",
                                modelId, decompGeo.length, texBytes.length);
                    });
                });

        // ── Model manifest (list of available model IDs) ─────────────────────
        ClientPlayNetworking.registerGlobalReceiver(NpcNetworking.MODEL_MANIFEST,
                (client, handler, buf, responseSender) -> {
                    // A count of zero produces an empty manifest, which is still passed to
                    // onManifestReceived.
                    int count = buf.readInt();
                    List<String> modelIds = new java.util.ArrayList<>();
                    for (int i = 0; i < count; i++) modelIds.add(buf.method_19772());
                    client.execute(() -> {
                        ClientModelSyncManager.getInstance().onManifestReceived(modelIds);
                        CustomDynamicNpc.LOGGER.info(
                                "[Client] Received model manifest: {} models available",
                                modelIds.size());
                    });
                });

        // ── GUI presets for the visual editor ────────────────────────────────
        // Preset JSON may be compressed; client decompresses before storing.
        ClientPlayNetworking.registerGlobalReceiver(NpcNetworking.SYNC_GUI_PRESETS,
                (client, handler, buf, responseSender) -> {
                    // The flag precedes the data, as in OPEN_GUI; decompression is again done on
                    // the client thread.
                    boolean isCompressed = buf.readBoolean();
                    byte[]  data = buf.method_10795();
                    client.execute(() -> {
                        byte[] decompressed = isCompressed
                                ? CompressionUtil.decompress(data)
                                : data;
                        String json = new String(decompressed, StandardCharsets.UTF_8);
                        // GuiEditorData receives the presets as a single JSON string; parsing
                        // happens there.
                        GuiEditorData.getInstance().onPresetsReceived(json);
                        CustomDynamicNpc.LOGGER.debug(
                                "[Client] Received GUI presets ({}b)", decompressed.length);
                    });
                });

        // ── Available commands (for editor auto-complete) ─────────────────────
        ClientPlayNetworking.registerGlobalReceiver(NpcNetworking.SYNC_COMMANDS,
                (client, handler, buf, responseSender) -> {
                    // The command list is read in full here, and onCommandsReceived receives it on
                    // the client thread.
                    int count = buf.readInt();
                    List<String> commands = new java.util.ArrayList<>();
                    for (int i = 0; i < count; i++) commands.add(buf.method_19772());
                    client.execute(() -> {
                        GuiEditorData.getInstance().onCommandsReceived(commands);
                        CustomDynamicNpc.LOGGER.debug(
                                "[Client] Received {} commands for auto-complete", commands.size());
                    });
                });

        // ── Server config file content for the server config editor ──────────
        // File content may be compressed; client decompresses before storing.
        ClientPlayNetworking.registerGlobalReceiver(NpcNetworking.SYNC_SERVER_CONFIG,
                (client, handler, buf, responseSender) -> {
                    // The filename is read with method_10800(512) and is the first field, ahead of
                    // the compression flag and content bytes.
                    String filename      = buf.method_10800(512);
                    boolean isCompressed = buf.readBoolean();
                    byte[]  data         = buf.method_10795();
                    client.execute(() -> {
                        byte[] decompressed = isCompressed
                                ? CompressionUtil.decompress(data)
                                : data;
                        // The logged size is content.length(), the character count of the decoded
                        // text, which can differ from the byte count for non-ASCII content.
                        String content = new String(decompressed, StandardCharsets.UTF_8);
                        GuiEditorData.getInstance().onServerConfigReceived(filename, content);
                        CustomDynamicNpc.LOGGER.info(
                                "[Client] Received server config '{}' ({}b)", filename, content.length());
                    });
                });

        // ── Open zone panel ──────────────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(NpcNetworking.OPEN_ZONE_PANEL,
                (client, handler, buf, responseSender) -> {
                    // Each zone is a fixed block of fields followed by two nested length-prefixed
                    // lists: variants, then drops. The nested counts are read inside the zone
                    // loop, so they belong to the zone being decoded.
                    int zoneCount = buf.readInt();
                    List<GuiZonePanelScreen.ZoneEntry> zones = new java.util.ArrayList<>();
                    for (int i = 0; i < zoneCount; i++) {
                        String zId = buf.method_19772();
                        // Chained declarations are initialised left to right, so the bounds are
                        // read as minX, minY, minZ, then maxX, maxY, maxZ.
                        int minX = buf.readInt(), minY = buf.readInt(), minZ = buf.readInt();
                        int maxX = buf.readInt(), maxY = buf.readInt(), maxZ = buf.readInt();
                        String dim = buf.method_19772();
                        int spawnDelay = buf.readInt();
                        int maxAlive   = buf.readInt();
                        boolean enabled = buf.readBoolean();
                        int activeMobs = buf.readInt();
                        int varCount = buf.readInt();
                        List<GuiZonePanelScreen.VariantEntry> variants = new java.util.ArrayList<>();
                        for (int v = 0; v < varCount; v++) {
                            // Each variant is eleven reads in argument order: a string, four
                            // doubles, two strings, two floats, two strings.
                            variants.add(new GuiZonePanelScreen.VariantEntry(
                                    buf.method_19772(), buf.readDouble(), buf.readDouble(),
                                    buf.readDouble(), buf.readDouble(),
                                    buf.method_19772(), buf.method_19772(),
                                    buf.readFloat(), buf.readFloat(),
                                    buf.method_19772(), buf.method_19772()));
                        }
                        int dropCount = buf.readInt();
                        List<GuiZonePanelScreen.DropEntry> drops = new java.util.ArrayList<>();
                        for (int d = 0; d < dropCount; d++) {
                            // Each drop is four reads in argument order: a string, two ints, a
                            // float.
                            drops.add(new GuiZonePanelScreen.DropEntry(
                                    buf.method_19772(), buf.readInt(), buf.readInt(),
                                    buf.readFloat()));
                        }
                        // The zone is built only after its variants and drops are consumed, so the
                        // next iteration starts at the next zone's id.
                        zones.add(new GuiZonePanelScreen.ZoneEntry(
                                zId, minX, minY, minZ, maxX, maxY, maxZ, dim,
                                spawnDelay, maxAlive, enabled, activeMobs, variants, drops));
                    }
                    // The screen is opened with the complete zone list once every zone has been
                    // decoded.
                    client.execute(() -> {
                        CustomDynamicNpc.LOGGER.debug(
                                "[Client] Opening zone panel with {} zones", zones.size());
                        class_310.method_1551().method_1507(
                                new GuiZonePanelScreen(zones));
                    });
                });

        // Logged once, after all the receivers above are registered.
        CustomDynamicNpc.LOGGER.info("[CustomDynamicNPC] Client packet handlers registered.");
    }

    /**
     * The acknowledgement is a fresh buffer holding the NPC UUID followed by the ack type string,
     * sent on NPC_ACK. Its only caller is the SYNC_NPC_DATA handler, with "data_received", from
     * the client thread.
     */
    private static void sendAck(UUID npcId, String ackType) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10797(npcId);
        buf.method_10814(ackType);
        ClientPlayNetworking.send(NpcNetworking.NPC_ACK, buf);
    }
}
