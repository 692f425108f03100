package com.zenlenix.customdynamicnpc.npc;

import com.zenlenix.customdynamicnpc.CustomDynamicNpc;
import com.zenlenix.customdynamicnpc.entity.ModEntities;
import com.zenlenix.customdynamicnpc.entity.NpcEntity;
import com.zenlenix.customdynamicnpc.net.NpcNetworking;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2507;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * =========================================================================
 * NPC MANAGER (Singleton)
 * =========================================================================
 * Central authority for all NPC lifecycle management.
 * Handles spawning, removal, serialisation to NBT disk files,
 * and per-tick processing.
 * =========================================================================
 */
public class NpcManager {
    private static final NpcManager INSTANCE = new NpcManager();
    private static final String SAVE_FILE = "customdynamicnpc_data.dat";

    /**
     * Concurrent map so the per-tick iteration, saves and command lookups can run without
     * ConcurrentModificationException.
     */
    private final Map<UUID, ServerNpc> npcs = new ConcurrentHashMap<>();

    private NpcManager() {
    }

    public static NpcManager getInstance() {
        return INSTANCE;
    }

    // =====================================================================
    // LIFECYCLE
    // =====================================================================

    /**
     * Spawn a new NPC at the given position.
     *
     * @param level World to spawn in.
     * @param name  Display name of the NPC.
     * @param pos   Spawn position.
     * @return The newly created ServerNpc.
     */
    public ServerNpc spawnNpc(class_3218 level, String name, class_243 pos) {
        // A fresh random id per spawn; it also becomes the persistent key in the save file.
        UUID npcId = UUID.randomUUID();

        NpcData data = new NpcData(npcId);
        data.setName(name);

        ServerNpc serverNpc = new ServerNpc(npcId, data);

        // Create the entity
        NpcEntity entity = new NpcEntity(ModEntities.NPC, level);
        entity.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, 0, 0);
        entity.setNpcName(name);

        // The entity is added to the world before binding so bindEntity pushes data onto a live
        // entity, and before the sync packet so tracking players can receive it.
        level.method_8649(entity);
        serverNpc.bindEntity(entity);

        npcs.put(npcId, serverNpc);
        CustomDynamicNpc.LOGGER.info("[CustomDynamicNPC] Spawned NPC '{}' at [{}, {}, {}]",
                name, (int) pos.field_1352, (int) pos.field_1351, (int) pos.field_1350);

        // Sync to all tracking players
        NpcNetworking.sendSyncNpcData(entity, data);
        return serverNpc;
    }

    /**
     * Remove an NPC completely (entity + data).
     */
    public boolean removeNpc(UUID npcId) {
        // The record is removed from the map first, so a second call for the same id returns false
        // even if entity cleanup follows.
        ServerNpc npc = npcs.remove(npcId);
        if (npc == null)
            return false;

        // Removal packets and discard run only for a live entity; an already removed entity just
        // has its record dropped.
        if (npc.getEntity() != null && !npc.getEntity().method_31481()) {
            NpcNetworking.sendRemoveNpc(npc.getEntity());
            npc.getEntity().method_31472();
        }

        CustomDynamicNpc.LOGGER.info("[CustomDynamicNPC] Removed NPC '{}'", npc.getData().getName());
        return true;
    }

    public ServerNpc getNpc(UUID id) {
        return npcs.get(id);
    }

    public Collection<ServerNpc> getAllNpcs() {
        return Collections.unmodifiableCollection(npcs.values());
    }

    /**
     * Find the closest NPC to a position within range.
     */
    public ServerNpc findNearest(class_3218 level, class_243 pos, double maxRange) {
        ServerNpc nearest = null;
        // Compared in squared distance to avoid a square root; a range of 10 gives a threshold of
        // 100. NPCs exactly at the range are excluded.
        double nearestDist = maxRange * maxRange;

        for (ServerNpc npc : npcs.values()) {
            if (npc.getEntity() == null || npc.getEntity().method_31481())
                continue;
            // Identity comparison: only NPCs in the very same world instance qualify.
            if (npc.getEntity().method_37908() != level)
                continue;

            double dist = npc.getEntity().method_19538().method_1025(pos);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = npc;
            }
        }

        return nearest;
    }

    /**
     * Find an NPC by name (case-insensitive).
     */
    public ServerNpc findByName(String name) {
        for (ServerNpc npc : npcs.values()) {
            // Returns the first match in map order, which is unspecified when several NPCs share a
            // name.
            if (npc.getData().getName().equalsIgnoreCase(name)) {
                return npc;
            }
        }
        return null;
    }

    // =====================================================================
    // INTERACTION
    // =====================================================================

    /**
     * Called when a player interacts (right-clicks) with an NPC entity.
     * Opens the NPC's GUI on the client if a layout is set.
     */
    public void onPlayerInteract(NpcEntity entity, class_3222 player) {
        ServerNpc npc = findByEntity(entity);
        if (npc == null) {
            CustomDynamicNpc.LOGGER.warn("[CustomDynamicNPC] Player interacted with unmanaged NPC entity");
            return;
        }

        CustomDynamicNpc.LOGGER.debug("[CustomDynamicNPC] Player '{}' interacted with NPC '{}'",
                player.method_5477().getString(), npc.getData().getName());

        // Send open GUI packet to the specific player
        String guiJson = npc.getData().getGuiLayoutJson();
        if (guiJson != null && !guiJson.isEmpty()) {
            NpcNetworking.sendOpenGui(player, entity, guiJson);
        }

        // Auto switch state
        npc.setState(NpcState.TALKING);

        entity.method_37908().method_8503().execute(() -> {
        });
    }

    /**
     * Linear scan by entity identity, so cost grows with the number of managed NPCs.
     */
    private ServerNpc findByEntity(NpcEntity entity) {
        for (ServerNpc npc : npcs.values()) {
            if (npc.getEntity() == entity)
                return npc;
        }
        return null;
    }

    // =====================================================================
    // TICK
    // =====================================================================

    private int autoSaveTicks = 0;

    /**
     * Called every server tick. Ticks every NPC and triggers periodic auto-save.
     */
    public void tick(MinecraftServer server) {
        for (ServerNpc npc : npcs.values()) {
            npc.tick();
        }

        // Auto-save every 5 minutes (6000 ticks)
        autoSaveTicks++;
        // At 20 ticks per second, 6000 ticks is five minutes; the counter is in memory only and
        // restarts at zero each server start.
        if (autoSaveTicks >= 6000) {
            autoSaveTicks = 0;
            save(server);
        }
    }

    // =====================================================================
    // PERSISTENCE (NBT Disk Serialization)
    // =====================================================================

    /**
     * Save all NPC data to a compressed NBT file in the world save directory.
     */
    public void save(MinecraftServer server) {
        Path savePath = server.method_27050(class_5218.field_24188).resolve(SAVE_FILE);

        class_2487 root = new class_2487();
        class_2499 npcList = new class_2499();

        for (ServerNpc npc : npcs.values()) {
            class_2487 npcTag = npc.getData().toNbt();

            // Also save entity position for recreation, kept by an entity unloaded with its chunk
            if (npc.getEntity() != null) {
                class_243 pos = npc.getEntity().method_19538();
                npcTag.method_10549("PosX", pos.field_1352);
                npcTag.method_10549("PosY", pos.field_1351);
                npcTag.method_10549("PosZ", pos.field_1350);
                npcTag.method_10582("Dimension",
                        npc.getEntity().method_37908().method_27983().method_29177().toString());
            }

            npcList.add(npcTag);
        }

        root.method_10566("Npcs", npcList);
        // Written for format identification; load does not read it.
        root.method_10569("Version", 1);

        try (OutputStream os = Files.newOutputStream(savePath);
                DataOutputStream dos = new DataOutputStream(os)) {
            // This write call produces an uncompressed NBT stream, and load reads with the
            // matching uncompressed reader.
            class_2507.method_10634(root, dos);
            CustomDynamicNpc.LOGGER.info("[CustomDynamicNPC] Saved {} NPCs to disk.", npcs.size());
        } catch (IOException e) {
            CustomDynamicNpc.LOGGER.error("[CustomDynamicNPC] Failed to save NPC data!", e);
        }
    }

    /**
     * Load all NPC data from the disk file and recreate entities.
     */
    public void load(MinecraftServer server) {
        Path savePath = server.method_27050(class_5218.field_24188).resolve(SAVE_FILE);

        if (!Files.exists(savePath)) {
            CustomDynamicNpc.LOGGER.info("[CustomDynamicNPC] No saved NPC data found at: {}", savePath);
            return;
        }

        // Discard NpcEntity instances already present in the worlds (e.g. restored
        // from chunk data) so only the ones recreated from the save file remain.
        for (class_3218 sl : server.method_3738()) {
            // Candidates are collected first because discarding while iterating the world entity
            // list could disturb that iteration.
            List<class_1297> toRemove = new ArrayList<>();
            for (class_1297 e : sl.method_27909()) {
                if (e instanceof NpcEntity) {
                    toRemove.add(e);
                }
            }
            for (class_1297 e : toRemove) {
                e.method_31472();
            }
            if (!toRemove.isEmpty()) {
                CustomDynamicNpc.LOGGER.info(
                        "[CustomDynamicNPC] Removed {} orphaned NpcEntity instances from {}",
                        toRemove.size(), sl.method_27983().method_29177());
            }
        }

        try (InputStream is = Files.newInputStream(savePath);
                DataInputStream dis = new DataInputStream(is)) {

            class_2487 root = class_2507.method_10629(dis);
            class_2499 npcList = root.method_10554("Npcs", 10);

            int loaded = 0;
            for (int i = 0; i < npcList.size(); i++) {
                class_2487 npcTag = npcList.method_10602(i);
                NpcData data = NpcData.fromNbt(npcTag);

                // Recreate entity in the world
                double x = npcTag.method_10574("PosX");
                double y = npcTag.method_10574("PosY");
                double z = npcTag.method_10574("PosZ");
                String dimStr = npcTag.method_10558("Dimension");

                class_3218 level = null;
                for (class_3218 sl : server.method_3738()) {
                    if (sl.method_27983().method_29177().toString().equals(dimStr)) {
                        level = sl;
                        break;
                    }
                }
                // An unknown or missing dimension falls back to the overworld, so such NPCs
                // reappear there.
                if (level == null)
                    level = server.method_30002();

                ServerNpc serverNpc = new ServerNpc(data.getId(), data);

                NpcEntity entity = new NpcEntity(ModEntities.NPC, level);
                // Rotation is not saved, so reloaded NPCs always face yaw and pitch zero.
                entity.method_5808(x, y, z, 0, 0);
                level.method_8649(entity);
                serverNpc.bindEntity(entity);

                // A duplicate id in the file overwrites the earlier map entry, but that earlier
                // entity stays spawned in the world.
                npcs.put(data.getId(), serverNpc);
                loaded++;
            }

            CustomDynamicNpc.LOGGER.info("[CustomDynamicNPC] Loaded {} NPCs from disk.", loaded);

        } catch (IOException e) {
            CustomDynamicNpc.LOGGER.error("[CustomDynamicNPC] Failed to load NPC data!", e);
        }
    }

    /**
     * Graceful shutdown: save all data.
     */
    public void shutdown(MinecraftServer server) {
        // Saving precedes clearing, since save reads from the map.
        save(server);
        npcs.clear();
    }

    /**
     * Reload all NPC data from disk.
     */
    public void reload(MinecraftServer server) {
        // Remove all existing entities
        for (ServerNpc npc : npcs.values()) {
            if (npc.getEntity() != null && !npc.getEntity().method_31481()) {
                npc.getEntity().method_31472();
            }
        }
        // Clearing before load avoids stale records; load also discards any remaining NpcEntity
        // instances itself.
        npcs.clear();
        load(server);
    }
}
