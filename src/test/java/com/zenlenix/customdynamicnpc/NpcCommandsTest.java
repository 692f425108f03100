/*
 * Runs /dnpc commands as chat lines through TestGame and checks the text they print and the NPC
 * state left in NpcManager and on the entities. Restart cases close the game and open a new one on
 * the same world folder, so they show what reached disk. Errors come back as lines starting with
 * [error], either from Brigadier's argument checks or from the commands themselves.
 */
package com.zenlenix.customdynamicnpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlenix.customdynamicnpc.npc.NpcManager;
import com.zenlenix.customdynamicnpc.npc.NpcState;
import com.zenlenix.customdynamicnpc.npc.ServerNpc;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /dnpc commands, run from the start. */
class NpcCommandsTest {
    @TempDir
    Path world;
    TestGame game;

    @BeforeEach
    void start() throws Exception {
        game = new TestGame(world);
    }

    @AfterEach
    void stop() {
        game.close();
    }

    private ServerNpc npc(String name) {
        return NpcManager.getInstance().findByName(name);
    }

    @Test
    void spawnedNpcIsListedAndSurvivesRestart() throws Exception {
        // With no coordinates the NPC spawns at block 0, 64, 0.
        assertTrue(game.run("/dnpc spawn Bob").contains("Spawned NPC 'Bob' at [0, 64, 0]"));
        assertTrue(game.run("/dnpc list").contains("Bob [IDLE] model=player"));
        game.run("/dnpc spawn Ann 40 64 0");
        npc("Ann").getEntity().method_31472(); // as when its chunk unloads: removed, still known
        game.close();
        game = new TestGame(world);
        String list = game.run("/dnpc list");
        assertTrue(list.contains("Active NPCs (2)") && list.contains("Bob"), list);
        // Ann was given block x 40 and sits at its centre, 40.5, even after being removed and
        // restarted.
        assertEquals(40.5, npc("Ann").getEntity().method_23317());
    }

    @Test
    void spawnWithoutNameIsAUsageError() {
        String out = game.run("/dnpc spawn");
        // A missing name fails Brigadier's parse, and a radius of 50 exceeds scan's limit of 32.
        assertTrue(out.startsWith("[error] Unknown or incomplete command"), out);
        assertTrue(game.run("/dnpc scan 50").contains("[error] Double must not be more than 32.0"));
    }

    @Test
    void spawnAtRelativeBlockCentresTheNpc() {
        // ~2 is taken relative to the runner and resolves to block 2; the quotes keep the space in
        // the name.
        assertTrue(game.run("/dnpc spawn \"Old Bob\" ~2 ~ 10").contains("'Old Bob' at [2, 64, 10]"));
        // Block z 10 puts the entity at 10.5.
        assertEquals(10.5, npc("Old Bob").getEntity().method_23321());
    }

    @Test
    void removeByNameAndNearest() {
        game.run("/dnpc spawn Bob", "/dnpc spawn Ann 40 64 0");
        // Bob at the origin is nearer than Ann at x 40, so nearest removes Bob and Bob can no
        // longer be found by name.
        assertTrue(game.run("/dnpc remove nearest").contains("Removed nearest NPC 'Bob'"));
        assertTrue(game.run("/dnpc remove Bob").contains("NPC not found: Bob"));
        // A UUID works in place of a name.
        assertTrue(game.run("/dnpc remove " + npc("Ann").getId()).contains("Removed NPC 'Ann'"));
        assertTrue(game.run("entities").lines().noneMatch(l -> l.contains("npc")));
    }

    @Test
    void teleportMovesTheEntity() {
        game.run("/dnpc spawn Bob", "/dnpc tp Bob 5 70 -3");
        // x and z are centred, giving 5.5, while y stays 70.0.
        assertEquals(5.5, npc("Bob").getEntity().method_23317());
        assertEquals(70.0, npc("Bob").getEntity().method_23318());
    }

    @Test
    void stateSkinModelAnimAndRename() {
        game.run("/dnpc spawn Bob");
        assertTrue(game.run("/dnpc state Bob talking").contains("TALKING"));
        assertEquals(NpcState.TALKING, npc("Bob").getEntity().getNpcState());
        game.run("/dnpc state Bob flying");
        // An unknown state such as flying leaves the NPC IDLE.
        assertEquals(NpcState.IDLE, npc("Bob").getEntity().getNpcState());
        // rename takes the rest of the line, so the new name is Sir Bob.
        game.run("/dnpc skin Bob steve", "/dnpc anim Bob wave", "/dnpc rename Bob Sir Bob");
        ServerNpc bob = npc("Sir Bob");
        assertEquals("steve", bob.getEntity().getSkinId());
        assertEquals("wave", bob.getEntity().getCurrentAnimation());
        assertTrue(game.run("/dnpc model Sir nothing").contains("[error]"));
    }

    @Test
    void wanderAddsAndRemovesTheWanderGoal() {
        game.run("/dnpc spawn Bob", "/dnpc wander Bob on");
        // wander on sets both the saved data flag and the entity's.
        assertTrue(npc("Bob").getData().canWander() && npc("Bob").getEntity().canWander());
        game.run("/dnpc wander Bob off");
        assertFalse(npc("Bob").getEntity().canWander());
    }

    @Test
    void npcWalksItsPathOnTicks() {
        // path add records the runner's position, 6 64 0, and the runner then steps back so the
        // NPC must walk there.
        game.run("/dnpc spawn Bob", "goto 6 64 0", "/dnpc path add Bob", "goto 0 64 0");
        String list = game.run("/dnpc path loop Bob false", "/dnpc path list Bob");
        assertTrue(list.contains("1 waypoints, loop=false") && list.contains("#1 [6,64,0]"), list);
        game.run("tick 40");
        // After 40 ticks Bob must be within 1.5 blocks of the waypoint; the squared distance is
        // compared with 1.5 squared, 2.25.
        assertTrue(npc("Bob").getEntity().method_5649(6, 64, 0) < 1.5 * 1.5);
        game.run("/dnpc path clear Bob");
        assertTrue(npc("Bob").getData().getPathWaypoints().isEmpty());
    }

    @Test
    void scanTurnsTheNearestMobIntoAnNpc() {
        // Without a radius scan searches 8 blocks; the zombie then becomes an NPC named after its
        // type.
        assertTrue(game.run("/dnpc scan").contains("No mobs found within 8 blocks"));
        assertTrue(game.run("summon zombie", "/dnpc scan 4").contains("Scanned 'Zombie' → NPC spawned with model player"));
        assertTrue(npc("Zombie") != null);
    }

    @Test
    void guiSetAndOpen() {
        game.run("/dnpc spawn Bob");
        assertTrue(game.run("/dnpc gui set Bob shop").contains("Set shop GUI preset"));
        // The shop layout holds the NPC's name, while json stores the given text unchanged.
        assertTrue(npc("Bob").getData().getGuiLayoutJson().contains("Bob"));
        game.run("/dnpc gui set Bob dialogue Hello there");
        assertTrue(npc("Bob").getData().getGuiLayoutJson().contains("Hello there"));
        game.run("/dnpc gui set Bob json {\"title\":\"X\"}");
        assertEquals("{\"title\":\"X\"}", npc("Bob").getData().getGuiLayoutJson());
        assertTrue(game.run("/dnpc gui open Bob Player").contains("Opened GUI of 'Bob' for Player"));
        assertTrue(game.run("/dnpc gui open Bob Nobody").contains("[error] No player was found"));
    }

    @Test
    void modelsListAndReload() throws Exception {
        Path folder = Files.createDirectories(world.resolve("dnpc_models/guard"));
        Files.writeString(folder.resolve("model.geo.json"), "{}");
        // A folder with only a geometry file counts as one model and is listed [no tex].
        assertTrue(game.run("/dnpc models reload").contains("Reloaded 1 Blockbench models"));
        assertTrue(game.run("/dnpc models list").contains("- guard [no tex]"));
        game.run("/dnpc spawn Bob");
        assertTrue(game.run("/dnpc model Bob guard").contains("guard"));
        assertEquals("guard", npc("Bob").getEntity().getModelId());
    }

    @Test
    void saveAndReloadFromDisk() {
        game.run("/dnpc spawn Bob", "/dnpc save", "/dnpc spawn Ann");
        // Ann was spawned after the save, so reloading leaves only Bob, in the list and as a
        // single entity.
        assertTrue(game.run("/dnpc reload").contains("All NPCs reloaded from disk"));
        assertTrue(game.run("/dnpc list").contains("Active NPCs (1)"));
        assertEquals(1, game.run("entities").lines().filter(l -> l.contains("customdynamicnpc:npc")).count());
    }
}
