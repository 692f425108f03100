/*
 * Checks that NpcBrain applies a desired state to a Bob NPC spawned through the game, lets a timed
 * state lapse back to IDLE and keeps an untimed one.
 */
package com.zenlenix.customdynamicnpc.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenlenix.customdynamicnpc.TestGame;
import com.zenlenix.customdynamicnpc.entity.NpcEntity;
import com.zenlenix.customdynamicnpc.npc.NpcManager;
import com.zenlenix.customdynamicnpc.npc.NpcState;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NpcBrainTest {
    @TempDir
    Path world;

    @Test
    void timedStateFallsBackToIdleAndIndefiniteStateHolds() throws Exception {
        try (TestGame game = new TestGame(world)) {
            game.run("/dnpc spawn Bob");
            NpcEntity bob = NpcManager.getInstance().findByName("Bob").getEntity();
            NpcBrain brain = new NpcBrain();
            brain.setDesiredState(NpcState.WORKING, 20);
            brain.tick(bob);
            assertEquals(NpcState.WORKING, bob.getNpcState());
            // Sleeping 40 ms, twice the 20 given, between two direct tick calls is what expires
            // the state, so its duration runs on wall time, not on the count of ticks.
            Thread.sleep(40);
            brain.tick(bob);
            assertEquals(NpcState.IDLE, bob.getNpcState());
            brain.setDesiredState(NpcState.SLEEPING);
            Thread.sleep(40);
            brain.tick(bob);
            assertEquals(NpcState.SLEEPING, bob.getNpcState());
        }
    }
}
