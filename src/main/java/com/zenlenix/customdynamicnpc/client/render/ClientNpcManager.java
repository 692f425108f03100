package com.zenlenix.customdynamicnpc.client.render;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Client-side manager for all NPCs.
 * Tracks NPCs by UUID and by entity ID.
 */
@Environment(EnvType.CLIENT)
public class ClientNpcManager {
    
    private static final ClientNpcManager INSTANCE = new ClientNpcManager();
    
    // UUID -> NPC info
    private final Map<UUID, ClientNpc> npcsByUuid = new ConcurrentHashMap<>();
    // Entity ID -> NPC info
    private final Map<Integer, ClientNpc> npcsByEntityId = new ConcurrentHashMap<>();
    
    private ClientNpcManager() {}
    
    public static ClientNpcManager getInstance() {
        return INSTANCE;
    }
    
    /**
     * Get an NPC, registering it if not yet tracked.
     */
    public ClientNpc getOrCreate(UUID npcId, int entityId) {
        // An NPC seen again under a new entity ID is dropped and registered anew under that ID.
        ClientNpc known = npcsByUuid.get(npcId);
        if (known != null && known.getEntityId() != entityId) remove(npcId);
        return npcsByUuid.computeIfAbsent(npcId, id -> {
            ClientNpc npc = new ClientNpc(id, entityId);
            npcsByEntityId.put(entityId, npc);
            return npc;
        });
    }
    
    /**
     * Get NPC by UUID.
     */
    public ClientNpc getByUuid(UUID uuid) {
        return npcsByUuid.get(uuid);
    }
    
    /**
     * Get NPC by entity ID.
     */
    public ClientNpc getByEntityId(int entityId) {
        return npcsByEntityId.get(entityId);
    }
    
    /**
     * Remove NPC.
     */
    public void remove(UUID uuid) {
        // Lookup goes through the UUID map, and the entity-ID entry is removed using the ID stored
        // on the NPC, keeping both maps in step.
        ClientNpc npc = npcsByUuid.remove(uuid);
        if (npc != null) {
            npcsByEntityId.remove(npc.getEntityId());
        }
    }
    
    /**
     * Clear all NPCs.
     */
    public void clear() {
        npcsByUuid.clear();
        npcsByEntityId.clear();
    }
    
    /**
     * Get count of tracked NPCs.
     */
    public int count() {
        // Counts UUID entries, the primary index; the entity-ID map can hold stale IDs only if
        // they diverge.
        return npcsByUuid.size();
    }
}
