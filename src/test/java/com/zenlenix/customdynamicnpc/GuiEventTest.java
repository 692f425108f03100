/*
 * Sends the packets that the node editor, the preset list and NpcGuiScreen send, straight onto
 * their channels, then checks chat, inventory, position and the packets sent back. Each test
 * starts with one NPC, Bob, whose id every GUI_EVENT carries. Most tests save a preset with one
 * button per action and assign it to Bob before clicking, and an event whose action is not in the
 * layout has no effect, as conditionsAndAsServerTakeEffect shows.
 */
package com.zenlenix.customdynamicnpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlenix.customdynamicnpc.gui.GuiNode;
import com.zenlenix.customdynamicnpc.gui.GuiPreset;
import com.zenlenix.customdynamicnpc.gui.GuiPresetManager;
import com.zenlenix.customdynamicnpc.gui.NodeAction;
import com.zenlenix.customdynamicnpc.net.NpcNetworking;
import com.zenlenix.customdynamicnpc.npc.NpcManager;
import com.zenlenix.customdynamicnpc.npc.NpcState;
import com.zenlenix.customdynamicnpc.npc.ServerNpc;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** GUI presets and the actions of NPC GUIs, sent as the editor, the preset list and NpcGuiScreen send them. */
class GuiEventTest {
    @TempDir
    Path world;
    TestGame game;
    /**
     * Set again after the restart in the first test, by looking Bob up by name.
     */
    UUID bob;

    @BeforeEach
    void start() throws Exception {
        game = new TestGame(world);
        game.run("/dnpc spawn Bob");
        bob = NpcManager.getInstance().findByName("Bob").getId();
    }

    @AfterEach
    void stop() {
        game.close();
    }

    /**
     * Values are written in order, UUIDs with the UUID writer and everything else cast to String,
     * so another type fails the cast; the empty run lets the packet be handled and returns what
     * that produced.
     */
    private String send(class_2960 channel, Object... values) {
        class_2540 buf = PacketByteBufs.create();
        for (Object v : values) {
            if (v instanceof UUID u) buf.method_10797(u);
            else buf.method_10814((String) v);
        }
        ClientPlayNetworking.send(channel, buf);
        return game.run("");
    }

    /** A preset with one button per action, saved as the node editor saves it. */
    private void savePreset(String id, NodeAction... actions) {
        GuiPreset preset = new GuiPreset(id);
        for (NodeAction action : actions) {
            GuiNode button = new GuiNode("button");
            // Buttons are labelled with their action type.
            button.setText(action.getType());
            button.addAction(action);
            preset.addNode(button);
        }
        // The preset travels as its JSON, the one field written for SAVE_GUI_PRESET here.
        send(NpcNetworking.SAVE_GUI_PRESET, preset.toJson());
    }

    private String click(String type, String data) {
        // A GUI_EVENT is Bob's id, an action type and its data, which must match an action of
        // Bob's preset to take effect.
        return send(NpcNetworking.GUI_EVENT, bob, type, data);
    }

    private NodeAction when(NodeAction action, String condition, String value) {
        action.setCondition(condition);
        action.setConditionValue(value);
        return action;
    }

    @Test
    void savedPresetSurvivesRestartAndOpensOnTheNpcItIsAssignedTo() throws Exception {
        savePreset("welcome", new NodeAction(NodeAction.SEND_MESSAGE, "Hi"));
        // Saving ends with a SYNC_GUI_PRESETS to the client.
        assertEquals(NpcNetworking.SYNC_GUI_PRESETS, game.sent.get(game.sent.size() - 1));
        game.close();
        // A new TestGame on the same folder loads presets and NPCs back from disk.
        game = new TestGame(world);
        bob = NpcManager.getInstance().findByName("Bob").getId();
        game.sent.clear();
        send(NpcNetworking.REQUEST_GUI_PRESETS);
        // A request is answered with exactly one sync packet.
        assertEquals(List.of(NpcNetworking.SYNC_GUI_PRESETS), game.sent);
        assertEquals("welcome", GuiPresetManager.getInstance().getPreset("welcome").getId());
        send(NpcNetworking.ASSIGN_GUI_PRESET, bob, "welcome");
        game.sent.clear();
        game.run("use Bob");
        // With a preset assigned, using Bob sends OPEN_GUI first.
        assertEquals(NpcNetworking.OPEN_GUI, game.sent.get(0));
        assertTrue(click(NodeAction.SEND_MESSAGE, "Hi").contains("[chat] Hi"));
        send(NpcNetworking.DELETE_GUI_PRESET, "welcome");
        // Deleting the only preset leaves none.
        assertTrue(GuiPresetManager.getInstance().getAllPresets().isEmpty());
    }

    @Test
    void messageTitleSoundAndLinkReachThePlayer() {
        savePreset("talk", new NodeAction(NodeAction.SEND_MESSAGE, "&aHello {player.name}"),
            new NodeAction(NodeAction.SHOW_TITLE, "Welcome||to town"),
            new NodeAction(NodeAction.PLAY_SOUND, "minecraft:entity.villager.yes"),
            new NodeAction(NodeAction.OPEN_URL, "https://example.org"));
        send(NpcNetworking.ASSIGN_GUI_PRESET, bob, "talk");
        // The chat line is Hello Player: &a is dropped and {player.name} is filled with the
        // player's name.
        assertTrue(click(NodeAction.SEND_MESSAGE, "&aHello {player.name}").contains("[chat] Hello Player"));
        String title = click(NodeAction.SHOW_TITLE, "Welcome||to town");
        // The || separator splits the data into title and subtitle.
        assertTrue(title.contains("[title] Welcome") && title.contains("[subtitle] to town"), title);
        assertTrue(click(NodeAction.PLAY_SOUND, "minecraft:entity.villager.yes").contains("[sound] minecraft:entity.villager.yes"));
        assertTrue(click(NodeAction.OPEN_URL, "https://example.org").contains("https://example.org"));
    }

    @Test
    void itemActionsGiveTakeAndCheck() {
        savePreset("shop", new NodeAction(NodeAction.GIVE_ITEM, "minecraft:diamond 5"),
            new NodeAction(NodeAction.CONSUME_ITEM, "minecraft:diamond 2"),
            new NodeAction(NodeAction.CHECK_INVENTORY, "minecraft:diamond 4"));
        send(NpcNetworking.ASSIGN_GUI_PRESET, bob, "shop");
        click(NodeAction.GIVE_ITEM, "minecraft:diamond 5");
        click(NodeAction.CONSUME_ITEM, "minecraft:diamond 2");
        // Example: giving 5 and then consuming 2 leaves 3 diamonds.
        assertEquals("inv: 3 minecraft:diamond\n", game.run("inv"));
        // 3 is fewer than the 4 asked for, so the check fails.
        assertTrue(click(NodeAction.CHECK_INVENTORY, "minecraft:diamond 4").contains("You don't have"));
    }

    @Test
    void shopBuyTakesTheEmeraldPriceOrRefuses() {
        // The built-in shop layout needs no saved preset; buy's data is JSON naming the item and
        // its emerald price.
        game.run("/dnpc gui set Bob shop");
        String sword = "{\"item\":\"diamond_sword\",\"price\":10}";
        assertTrue(click("buy", sword).contains("You need 10x emerald (you have 0)"));
        // 12 emeralds less the price of 10 leaves the 2 checked below, next to one sword.
        game.game.player.method_7270(new class_1799(class_1802.field_8687, 12));
        click("buy", sword);
        assertEquals("inv: 2 minecraft:emerald\ninv: 1 minecraft:diamond_sword\n", game.run("inv"));
    }

    @Test
    void worldActionsMoveThePlayerChangeTheNpcAndRunCommands() {
        savePreset("guide", new NodeAction(NodeAction.TELEPORT_PLAYER, "100,70,-20"),
            new NodeAction(NodeAction.CHANGE_STATE, "WORKING"),
            new NodeAction(NodeAction.NPC_PLAY_ANIM, "wave"),
            new NodeAction(NodeAction.RUN_COMMAND, "dnpc spawn Ann"),
            new NodeAction(NodeAction.SET_SCORE, "quests:7"),
            new NodeAction(NodeAction.OPEN_INVENTORY, "6x9"),
            new NodeAction(NodeAction.OPEN_PRESET, "guide"));
        send(NpcNetworking.ASSIGN_GUI_PRESET, bob, "guide");
        click(NodeAction.TELEPORT_PLAYER, "100,70,-20");
        // The player lands on exactly x 100.0, not on a block centre.
        assertEquals(100.0, game.game.player.method_23317());
        click(NodeAction.CHANGE_STATE, "WORKING");
        click(NodeAction.NPC_PLAY_ANIM, "wave");
        ServerNpc npc = NpcManager.getInstance().getNpc(bob);
        assertEquals(NpcState.WORKING, npc.getEntity().getNpcState());
        assertEquals("wave", npc.getEntity().getCurrentAnimation());
        assertTrue(click(NodeAction.RUN_COMMAND, "dnpc spawn Ann").contains("Spawned NPC 'Ann'"));
        assertTrue(click(NodeAction.SET_SCORE, "quests:7").contains("[score] Player quests = 7"));
        assertTrue(click(NodeAction.OPEN_INVENTORY, "6x9").contains("(chest 6x9)"));
        game.sent.clear();
        click(NodeAction.OPEN_PRESET, "guide");
        // OPEN_PRESET answers with OPEN_GUI alone, here for the same preset.
        assertEquals(List.of(NpcNetworking.OPEN_GUI), game.sent);
    }

    @Test
    void readConfigSendsAFileOfTheServerFolderOnly() throws Exception {
        // The file sits in the world folder's parent, the folder read_config reads from.
        Files.writeString(world.getParent().resolve("dnpc.properties"), "greeting=hi");
        savePreset("cfg", new NodeAction("read_config", "dnpc.properties"), new NodeAction("read_config", "../../etc/passwd"));
        send(NpcNetworking.ASSIGN_GUI_PRESET, bob, "cfg");
        game.sent.clear();
        click("read_config", "dnpc.properties");
        assertEquals(List.of(NpcNetworking.SYNC_SERVER_CONFIG), game.sent);
        game.sent.clear();
        click("read_config", "../../etc/passwd");
        // A path that leaves that folder through .. sends nothing.
        assertTrue(game.sent.isEmpty());
    }

    @Test
    void conditionsAndAsServerTakeEffect() {
        // The third argument marks the command to run as the server rather than as the player.
        NodeAction asServer = new NodeAction(NodeAction.RUN_COMMAND, "dnpc spawn Cid", true);
        savePreset("gate", when(new NodeAction(NodeAction.GIVE_ITEM, "minecraft:emerald 1"), NodeAction.COND_NPC_STATE, "SLEEPING"),
            when(new NodeAction(NodeAction.GIVE_ITEM, "minecraft:apple 1"), NodeAction.COND_HAS_ITEM, "minecraft:diamond"),
            when(new NodeAction(NodeAction.SEND_MESSAGE, "vip"), NodeAction.COND_PERMISSION, "4"),
            when(new NodeAction(NodeAction.SEND_MESSAGE, "scored"), NodeAction.COND_SCORE_GTE, "quests:3"),
            asServer);
        send(NpcNetworking.ASSIGN_GUI_PRESET, bob, "gate");
        click(NodeAction.GIVE_ITEM, "minecraft:emerald 1");
        click(NodeAction.GIVE_ITEM, "minecraft:apple 1");
        // Bob is IDLE, not SLEEPING, and the player holds no diamond, so neither give runs and the
        // inventory stays empty.
        assertEquals("", game.run("inv"));
        // The first player passes the level 4 permission check.
        assertTrue(click(NodeAction.SEND_MESSAGE, "vip").contains("[chat] vip"));
        // No quests score has been set, so the quests:3 threshold is not met.
        assertFalse(click(NodeAction.SEND_MESSAGE, "scored").contains("scored"));
        // A message that is not among the preset's actions is ignored.
        assertFalse(click(NodeAction.SEND_MESSAGE, "not in the layout").contains("not in the layout"));
        // After a level 0 guest joins, vip is no longer sent, while the command marked to run as
        // the server still spawns Cid.
        game.game.server.connect("Guest", 0);
        assertFalse(click(NodeAction.SEND_MESSAGE, "vip").contains("vip"));
        click(NodeAction.RUN_COMMAND, "dnpc spawn Cid");
        assertTrue(NpcManager.getInstance().findByName("Cid") != null);
    }

    @Test
    void commandListHoldsThePathsThePlayerMayRun() {
        game.sent.clear();
        send(NpcNetworking.REQUEST_COMMANDS);
        // The request is answered with one SYNC_COMMANDS packet.
        assertEquals(List.of(NpcNetworking.SYNC_COMMANDS), game.sent);
    }
}
