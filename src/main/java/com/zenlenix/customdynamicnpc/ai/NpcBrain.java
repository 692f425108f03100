package com.zenlenix.customdynamicnpc.ai;

import com.zenlenix.customdynamicnpc.entity.NpcEntity;
import com.zenlenix.customdynamicnpc.npc.NpcState;

/**
 * Tick-driven state holder for NPC decision making.
 * Keeps a desired state, optionally timed, and applies it to the entity.
 */
public class NpcBrain {

    private NpcState desiredState = NpcState.IDLE;
    private String currentTask = "none";
    private long stateStartTime;
    /**
     * Any value of zero or below means no timeout; tick only expires a state when this is
     * positive.
     */
    private long stateDuration = -1; // -1 = indefinite

    public NpcBrain() {
        this.stateStartTime = System.currentTimeMillis();
    }

    /**
     * Called every game tick. Expires timed states and syncs the
     * desired state to the entity.
     * 
     * @param npc The NPC entity to evaluate
     */
    public void tick(NpcEntity npc) {
        // Check if state has expired
        if (stateDuration > 0 && (System.currentTimeMillis() - stateStartTime) > stateDuration) {
            // The single-argument setter keeps stateDuration, so the duration is cleared on the
            // next line or a new IDLE would expire too.
            setDesiredState(NpcState.IDLE);
            stateDuration = -1;
        }

        // Sync desired state to entity
        if (npc.getNpcState() != desiredState) {
            // Pushed only on change, so the entity setter is not called every tick while the state
            // holds.
            npc.setNpcState(desiredState);
        }
    }

    // ==================== STATE MANAGEMENT ====================

    public void setDesiredState(NpcState state) {
        this.desiredState = state;
        // The timer is reset even for an indefinite state, but a duration set earlier is kept, so
        // the new state inherits that timeout.
        this.stateStartTime = System.currentTimeMillis();
    }

    public void setDesiredState(NpcState state, long durationMs) {
        this.desiredState = state;
        this.stateStartTime = System.currentTimeMillis();
        this.stateDuration = durationMs;
    }

    public void setCurrentTask(String task) {
        this.currentTask = task;
    }

    public NpcState getDesiredState() {
        return desiredState;
    }

    public String getCurrentTask() {
        return currentTask;
    }
}
