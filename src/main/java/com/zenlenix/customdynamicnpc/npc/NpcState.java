package com.zenlenix.customdynamicnpc.npc;

/**
 * States an NPC can be in.
 */
public enum NpcState {
    IDLE,
    TALKING,
    WALKING,
    ANIMATING,
    WORKING,
    SLEEPING,
    CUSTOM;

    /**
     * Safely parse from string, defaulting to IDLE.
     */
    public static NpcState fromString(String name) {
        // Matching is case-insensitive; unknown names fall back to IDLE. A null name throws
        // NullPointerException, which this catch does not handle.
        try {
            return valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return IDLE;
        }
    }
}
