package com.zenlenix.customdynamicnpc.npc;

import com.zenlenix.customdynamicnpc.entity.NpcEntity;
import com.zenlenix.customdynamicnpc.net.NpcNetworking;

import java.util.List;
import java.util.UUID;

/**
 * =========================================================================
 * SERVER NPC RUNTIME WRAPPER
 * =========================================================================
 * Wraps the NpcData and the live NpcEntity, managing the runtime state
 * on the server. Handles state machine transitions, pathfinding execution,
 * and animation dispatch.
 * =========================================================================
 */
public class ServerNpc {

    /**
     * The id is supplied by the caller and is expected to equal data.getId(); both callers pass
     * the same value.
     */
    private final UUID id;
    private final NpcData data;
    private NpcEntity entity;

    // Runtime state
    private NpcState currentState;
    private String currentAnimation = "idle";
    private long lastTickTime;
    private int currentWaypointIndex = 0;

    public ServerNpc(UUID id, NpcData data) {
        this.id = id;
        this.data = data;
        this.currentState = data.getDefaultState();
        this.lastTickTime = System.currentTimeMillis();
    }

    /**
     * Called every server tick to process state logic.
     */
    public void tick() {
        if (entity == null || entity.method_31481())
            return;

        lastTickTime = System.currentTimeMillis();

        // Keep the entity's state in sync with the current state
        if (entity.getNpcState() != currentState) {
            entity.setNpcState(currentState);
        }

        // Pathfinding execution
        List<double[]> waypoints = data.getPathWaypoints();
        if (!waypoints.isEmpty()) {
            // The index can exceed the list size after waypoints are cleared or shortened, so it
            // restarts from the first waypoint.
            if (currentWaypointIndex >= waypoints.size()) {
                currentWaypointIndex = 0; // Reset loop
            }

            // Walk towards current waypoint
            double[] target = waypoints.get(currentWaypointIndex);
            double distSq = entity.method_5649(target[0], target[1], target[2]);

            // A waypoint counts as reached within 1.5 blocks; squared this is 2.25.
            if (distSq < 1.5 * 1.5) {
                // Reached waypoint, go to next
                if (data.isLoopPath()) {
                    // Wraps around; with 3 waypoints the index goes 0, 1, 2, 0.
                    currentWaypointIndex = (currentWaypointIndex + 1) % waypoints.size();
                } else {
                    // Without looping the index stops at the last waypoint and navigation keeps
                    // targeting it.
                    if (currentWaypointIndex < waypoints.size() - 1) {
                        currentWaypointIndex++;
                    }
                }
            }

            // Navigate to current target
            double[] next = waypoints.get(currentWaypointIndex);
            // Navigation is re-issued every tick toward the current target at speed 1.0.
            entity.method_5942().method_6337(next[0], next[1], next[2], 1.0);
        }
    }

    /**
     * Bind a live entity to this NPC.
     */
    public void bindEntity(NpcEntity entity) {
        // Pushes every stored setting onto the entity, so a freshly created or reloaded entity
        // matches the data.
        this.entity = entity;

        // Sync all data config back to entity
        entity.setNpcName(data.getName());
        entity.setSkinId(data.getSkinId());
        entity.setModelId(data.getModelId());
        entity.setNpcState(currentState);
        entity.setNpcInvulnerable(data.isInvulnerable());
        entity.setCanWander(data.canWander());
        entity.setCurrentAnimation(currentAnimation);
        entity.setHitboxWidth(data.getHitboxWidth());
        entity.setHitboxHeight(data.getHitboxHeight());
    }

    /**
     * Play a specific animation by ID name.
     */
    public void playAnimation(String animationId) {
        // Stored even without an entity so a later bindEntity applies it.
        this.currentAnimation = animationId;
        if (entity != null) {
            entity.setCurrentAnimation(animationId);
            NpcNetworking.sendPlayAnimation(entity, animationId);
        }
    }

    /**
     * Change the NPC's state.
     */
    public void setState(NpcState state) {
        this.currentState = state;
        if (entity != null) {
            entity.setNpcState(state);
            NpcNetworking.sendSyncState(entity, state);
        }
    }

    /**
     * Set a new skin for the NPC.
     */
    public void setSkin(String skinId) {
        data.setSkinId(skinId);
        if (entity != null) {
            entity.setSkinId(skinId);
        }
    }

    /**
     * Set the NPC's model.
     */
    public void setModel(String modelId) {
        data.setModelId(modelId);
        if (entity != null) {
            entity.setModelId(modelId);
        }
    }

    /**
     * Set GUI layout json.
     */
    public void setGuiLayout(String json) {
        // Only stored; no packet is sent, and the new layout is used on the next interaction.
        data.setGuiLayoutJson(json);
    }

    /**
     * Reset path.
     */
    public void resetPath() {
        currentWaypointIndex = 0;
        if (entity != null) {
            entity.method_5942().method_6340();
        }
    }

    // Getters
    public UUID getId() {
        return id;
    }

    public NpcData getData() {
        return data;
    }

    public NpcEntity getEntity() {
        return entity;
    }

    public NpcState getCurrentState() {
        return currentState;
    }

    public String getCurrentAnimation() {
        return currentAnimation;
    }

    public boolean isAlive() {
        return entity != null && !entity.method_31481();
    }
}
