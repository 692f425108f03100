/*
 * Holds the client's copy of one NPC: a fixed UUID and entity ID, plus a name, skin, state and
 * current animation that start at placeholder values. updateFromData overwrites name, skin and
 * state together and marks the NPC as having received data, while updateState and playAnimation
 * each change a single field.
 */
package com.zenlenix.customdynamicnpc.client.render;

import com.zenlenix.customdynamicnpc.npc.NpcData;
import com.zenlenix.customdynamicnpc.npc.NpcState;

import java.util.UUID;

/**
 * Client-side NPC representation.
 */
public class ClientNpc {
    private final UUID npcId;
    private final int entityId;
    
    private String name = "NPC";
    private String skinId = "default";
    private NpcState state = NpcState.IDLE;
    
    // Animation state
    private String currentAnimation = "idle";
    
    public ClientNpc(UUID npcId, int entityId) {
        this.npcId = npcId;
        this.entityId = entityId;
    }
    
    /**
     * Update data from server.
     */
    public void updateFromData(NpcData data) {
        this.name = data.getName();
        this.skinId = data.getSkinId();
        // The state is reset to the data's default state, so a state set earlier through
        // updateState is overwritten.
        this.state = data.getDefaultState();
        this.dataReceived = true;
    }
    
    /**
     * Update state from server.
     */
    public void updateState(NpcState state) {
        this.state = state;
    }
    
    /**
     * Play an animation.
     */
    public void playAnimation(String animationId) {
        this.currentAnimation = animationId;
    }
    
    // Getters
    public UUID getNpcId() { return npcId; }
    public int getEntityId() { return entityId; }
    public String getName() { return name; }
    public String getSkinId() { return skinId; }
    public NpcState getState() { return state; }
    public String getCurrentAnimation() { return currentAnimation; }
    
    // Track if data received
    private boolean dataReceived = false;
    
    /**
     * Stays false until the first updateFromData call; until then the getters return the
     * placeholders "NPC", "default", IDLE and "idle".
     */
    public boolean isDataReceived() { return dataReceived; }
}
