/*
 * Feeds STAFF_PANEL_ACTION and UPLOAD_MODEL packets as the staff panel writes them and checks
 * NPCs, the model folder and the packets sent back. Each test starts with one model folder, Guard,
 * holding empty geometry and a 16x16 texture, written before the world opens. Actions that add or
 * remove an NPC or a model answer with a fresh OPEN_STAFF_PANEL, while edits to one NPC send none.
 * The last test covers CompressionUtil, which packs the uploaded model file.
 */
package com.zenlenix.customdynamicnpc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlenix.customdynamicnpc.compression.CompressionUtil;
import com.zenlenix.customdynamicnpc.net.NpcNetworking;
import com.zenlenix.customdynamicnpc.npc.NpcManager;
import com.zenlenix.customdynamicnpc.npc.NpcState;
import com.zenlenix.customdynamicnpc.npc.ServerNpc;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The staff panel's packets, written as StaffPanelScreen writes them, and the model sync on join. */
class StaffPanelTest {
    @TempDir
    Path world;
    TestGame game;

    @BeforeEach
    void start() throws Exception {
        // The capital G matters: the panel later deletes this folder as guard.
        Path guard = Files.createDirectories(world.resolve("dnpc_models/Guard"));
        Files.writeString(guard.resolve("model.geo.json"), "{\"minecraft:geometry\":[]}");
        Files.write(guard.resolve("texture.png"), png());
        game = new TestGame(world);
    }

    @AfterEach
    void stop() {
        game.close();
    }

    /**
     * A blank 16x16 PNG, used as a texture file and as input that smartDecompress must pass
     * through.
     */
    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Writes the action name, the target NPC id and one extra string, in that order.
     */
    private String action(String action, UUID npc, String extra) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(action);
        buf.method_10797(npc);
        buf.method_10814(extra);
        ClientPlayNetworking.send(NpcNetworking.STAFF_PANEL_ACTION, buf);
        return game.run("");
    }

    private ServerNpc npc(String name) {
        return NpcManager.getInstance().findByName(name);
    }

    @Test
    void joiningPlayerGetsTheManifestAndEachModel() {
        // One model on disk gives the manifest followed by one model data packet.
        assertEquals(List.of(NpcNetworking.MODEL_MANIFEST, NpcNetworking.SYNC_MODEL_DATA), game.sent);
    }

    @Test
    void listChangingActionsResendThePanel() {
        UUID none = new UUID(0, 0);
        // spawn takes the NPC's name from the extra string.
        assertTrue(action("spawn", none, "Bob").contains("Spawned NPC 'Bob'"));
        assertEquals(NpcNetworking.OPEN_STAFF_PANEL, game.sent.get(game.sent.size() - 1));
        game.run("summon pig");
        // scan_mob reads its radius, 5, from the extra string.
        assertTrue(action("scan_mob", none, "5").contains("Scanned 'Pig'"));
        assertTrue(action("delete_model", none, "player").contains("cannot be deleted"));
        // The player model is refused, while guard removes the Guard folder, so the id matches the
        // folder name regardless of case.
        assertTrue(action("delete_model", none, "guard").contains("Deleted model 'guard'"));
        assertFalse(Files.exists(world.resolve("dnpc_models/Guard")));
        assertTrue(action("remove", npc("Bob").getId(), "").contains("Removed NPC 'Bob'"));
        game.sent.clear();
        action("refresh_panel", none, "");
        // refresh_panel does nothing but resend the panel.
        assertEquals(List.of(NpcNetworking.OPEN_STAFF_PANEL), game.sent);
    }

    @Test
    void inPlaceEditsChangeTheNpcLikeTheCommands() {
        game.run("/dnpc spawn Bob");
        UUID bob = npc("Bob").getId();
        game.sent.clear();
        action("rename", bob, "Robert");
        action("set_state", bob, "WORKING");
        action("set_model", bob, "guard");
        // An unknown model is reported and leaves guard set.
        assertTrue(action("set_model", bob, "dragon").contains("Model not found"));
        action("toggle_wander", bob, "");
        // Each toggle flips one flag: wander from off to on and path looping from on to off.
        action("toggle_path_loop", bob, "");
        game.run("goto 3 64 4");
        action("add_waypoint", bob, "");
        action("tp_npc_here", bob, "");
        // Asks for width 1.5 and height 12; the entity reports a height of 10.0 below.
        action("set_hitbox", bob, "1.5,12");
        // -90 comes back as 270, the same angle within 0 to 360.
        action("set_rotation", bob, "-90");
        assertTrue(action("set_hitbox", bob, "wide").contains("Invalid value"));
        ServerNpc npc = npc("Robert");
        assertEquals(NpcState.WORKING, npc.getEntity().getNpcState());
        assertEquals("guard", npc.getEntity().getModelId());
        assertTrue(npc.getEntity().canWander());
        assertFalse(npc.getData().isLoopPath());
        assertEquals(1, npc.getData().getPathWaypoints().size());
        // tp_npc_here puts the NPC at the runner's exact x 3.0, without the block centring that tp
        // applies.
        assertEquals(3.0, npc.getEntity().method_23317());
        assertEquals(10.0f, npc.getEntity().getHitboxHeight());
        assertEquals(270.0f, npc.getEntity().getModelRotation());
        action("clear_waypoints", bob, "");
        assertTrue(npc.getData().getPathWaypoints().isEmpty());
        game.run("goto 20 64 20");
        action("tp_to_npc", bob, "");
        // tp_to_npc brings the runner back from x 20 to Robert's x 3.0.
        assertEquals(3.0, game.game.player.method_23317());
        // None of these edits resent the panel.
        assertFalse(game.sent.contains(NpcNetworking.OPEN_STAFF_PANEL));
    }

    @Test
    void staffActionsNeedPermissionLevelTwo() {
        game.game.server.connect("Guest", 0);
        action("spawn", new UUID(0, 0), "Sneaky");
        // A level 0 player's spawn is ignored and no NPC appears.
        assertNull(npc("Sneaky"));
    }

    @Test
    void uploadedBbmodelIsSplitIntoItsThreeFiles() throws Exception {
        String bbmodel = "{\"meta\":{\"format_version\":\"4.5\"},\"resolution\":{\"width\":32,\"height\":32},"
            + "\"elements\":[{\"name\":\"body\",\"from\":[0,0,0],\"to\":[4,8,2],\"origin\":[0,0,0],\"uv_offset\":[0,0]}],"
            + "\"textures\":[{\"source\":\"data:image/png;base64," + Base64.getEncoder().encodeToString(png()) + "\"}],"
            + "\"animations\":[{\"name\":\"idle\",\"length\":1,\"loop\":\"loop\",\"animators\":{}}]}";
        class_2540 buf = PacketByteBufs.create();
        // The packet is the model name, capped at 64 characters, a true flag followed by the
        // compressed .bbmodel bytes, then two false flags.
        buf.method_10788("knight", 64);
        buf.writeBoolean(true);
        buf.method_10813(CompressionUtil.compress(bbmodel.getBytes(StandardCharsets.UTF_8)));
        buf.writeBoolean(false);
        buf.writeBoolean(false);
        ClientPlayNetworking.send(NpcNetworking.UPLOAD_MODEL, buf);
        game.run("");
        assertEquals(NpcNetworking.OPEN_STAFF_PANEL, game.sent.get(game.sent.size() - 1));
        Path folder = world.resolve("dnpc_models/knight");
        // The texture is written byte for byte as the data URI held it, with the geometry and the
        // idle animation in their own files.
        assertArrayEquals(png(), Files.readAllBytes(folder.resolve("texture.png")));
        assertTrue(Files.readString(folder.resolve("model.geo.json")).contains("minecraft:geometry"));
        assertTrue(Files.readString(folder.resolve("animations.json")).contains("idle"));
        // The list marks knight as having both a texture and animations.
        assertTrue(game.run("/dnpc models list").contains("- knight [tex] [anim]"));
    }

    @Test
    void smartDecompressOnlyUndoesCompress() throws Exception {
        byte[] json = "{\"a\":1}".getBytes(StandardCharsets.UTF_8);
        // Compressed input is restored, while plain JSON and PNG bytes come back unchanged.
        assertArrayEquals(json, CompressionUtil.smartDecompress(CompressionUtil.compress(json)));
        assertArrayEquals(json, CompressionUtil.smartDecompress(json));
        assertArrayEquals(png(), CompressionUtil.smartDecompress(png()));
    }
}
