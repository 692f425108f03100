/*
 * Exercises /dnpc zone panel and the zone panel's action packets on a TestGame that each test
 * opens on its own temporary world folder and closes afterward. The helper action sends one
 * packet, runs an empty input line so the game's pending tasks run, and returns what was printed.
 * Results are read back from the MobZoneManager singleton, the entity listing and the channels
 * TestGame records in sent.
 */
package com.zenlenix.customdynamicnpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlenix.customdynamicnpc.net.NpcNetworking;
import com.zenlenix.customdynamicnpc.zone.MobZone;
import com.zenlenix.customdynamicnpc.zone.MobZoneManager;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /dnpc zone and the zone panel's packets, written as the panel and its pickers write them. */
class ZonePanelTest {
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

    /**
     * The three strings go in the order action, zone, data, and actions that take no data send an
     * empty string. Messages such as Invalid value or Zone not found come back in the returned
     * text.
     */
    private String action(String action, String zone, String data) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(action);
        buf.method_10814(zone);
        buf.method_10814(data);
        ClientPlayNetworking.send(NpcNetworking.ZONE_PANEL_ACTION, buf);
        return game.run("");
    }

    /**
     * Matching is by substring per line, so the text must be specific enough to pick out only the
     * wanted entities.
     */
    private long count(String entities, String what) {
        return entities.lines().filter(l -> l.contains(what)).count();
    }

    @Test
    void zonePanelCommandSendsThePanel() {
        assertTrue(game.run("/dnpc zone panel").contains("Opening zone panel"));
        assertEquals(NpcNetworking.OPEN_ZONE_PANEL, game.sent.get(game.sent.size() - 1));
        // The same command is sent through method_44252 with the source from method_3739 instead
        // of as a player's input line, and the next run must print the player-only error.
        game.game.server.method_3734().method_44252(game.game.server.method_3739(), "dnpc zone panel");
        assertTrue(game.run("").contains("[error] [DNPC] This command must be run by a player"));
    }

    @Test
    void zoneSpawnsItsMobsWhichDropItsItemsAndComesBackAfterRestart() throws Exception {
        action("create", "camp", "-8,60,-8,8,70,8");
        // Clearing here makes the check below see only packets sent by the variant and drop edits,
        // which must not reopen the panel, while set_settings must.
        game.sent.clear();
        action("variant_add", "camp", "Goblin,4,0.3,30,24,player,0.6,1.8,none,none");
        action("drop_add", "camp", "Bad Item,1,1,1.0");
        action("drop_add", "camp", "minecraft:diamond,2.0,2.0,1.0");
        assertFalse(game.sent.contains(NpcNetworking.OPEN_ZONE_PANEL));
        action("set_settings", "camp", "20,2");
        assertEquals(NpcNetworking.OPEN_ZONE_PANEL, game.sent.get(game.sent.size() - 1));
        // Both outputs are joined, so entities holds the listing after 400 ticks: with settings
        // 20,2 exactly two Goblins are expected, and 20,1 in the delete test gives one.
        String entities = game.run("tick 400", "entities");
        assertEquals(2, count(entities, "customdynamicnpc:hostile_mob Goblin"), entities);
        assertEquals(2, MobZoneManager.getInstance().getZone("camp").getActiveMobIds().size());
        game.run("hit Goblin 30");
        assertEquals(1, count(game.run("entities"), "minecraft:item 2 Diamond"));
        // Closing stops the game and restores the client sender, and a second TestGame on the same
        // folder must then find camp, its Goblin variant and the overworld dimension, though
        // create never named a dimension.
        game.close();
        game = new TestGame(world);
        MobZone camp = MobZoneManager.getInstance().getZone("camp");
        assertEquals("Goblin", camp.getVariants().get(0).getName());
        assertEquals("minecraft:overworld", camp.getDimension());
    }

    @Test
    void panelEditsChangeTheZone() {
        action("create", "camp", "0,60,0,4,70,4");
        action("variant_add", "camp", "Goblin");
        action("variant_add", "camp", "Orc,8");
        action("drop_add", "camp", "minecraft:apple,1,3,0.5");
        // The corners are given with X and Z running high to low, and the asserts expect minX -10
        // and maxZ 10, so the corners are stored in order.
        action("set_bounds", "camp", "10,60,10,-10,64,-10");
        action("toggle_enabled", "camp", "");
        // With Goblin then Orc added, removing 1 must leave Orc, and removing drop 1 empties a
        // one-drop list, so both indexes count from 1.
        action("variant_remove", "camp", "1");
        action("drop_remove", "camp", "1");
        MobZone camp = MobZoneManager.getInstance().getZone("camp");
        assertEquals(-10, camp.getMinX());
        assertEquals(10, camp.getMaxZ());
        assertFalse(camp.isEnabled());
        assertEquals(List.of("Orc"), camp.getVariants().stream().map(v -> v.getName()).toList());
        assertEquals(8.0, camp.getVariants().get(0).getDamage());
        assertTrue(camp.getDrops().isEmpty());
        assertTrue(action("set_settings", "camp", "fast,2").contains("Invalid value"));
        assertTrue(action("toggle_enabled", "nowhere", "").contains("Zone not found"));
    }

    @Test
    void creatingATakenIdLeavesThatZoneAsItWas() {
        action("create", "camp", "0,60,0,4,70,4");
        action("variant_add", "camp", "Goblin");
        assertTrue(action("create", "camp", "10,60,10,20,70,20").contains("Zone already exists: camp"));
        MobZone camp = MobZoneManager.getInstance().getZone("camp");
        assertEquals(4, camp.getMaxX());
        assertEquals(1, camp.getVariants().size());
    }

    @Test
    void removeClickBelowTheLastDrawnVariantCardRemovesNothing() {
        action("create", "camp", "0,60,0,4,70,4");
        for (int i = 0; i < 5; i++) action("variant_add", "camp", "Goblin");
        game.run("/dnpc zone panel");
        game.run(ClientScreensTest.on(game.run("screen"), "text \"camp\""));
        String variants = game.run(ClientScreensTest.on(game.run("screen"), "text \"Variants\""), "screen");
        Matcher remove = Pattern.compile("text \"✖\" at (\\d+),(\\d+)").matcher(variants);
        int x = 0, y = 0;
        while (remove.find()) {
            x = Integer.parseInt(remove.group(1));
            y = Integer.parseInt(remove.group(2));
        }
        // The click lands 2 pixels inside a spot 40 pixels below the last cross found, where no
        // card is drawn, so all five variants must remain.
        game.run("mouse " + (x + 2) + " " + (y + 40 + 2));
        assertEquals(5, MobZoneManager.getInstance().getZone("camp").getVariants().size());
    }

    @Test
    void deletingAZoneDespawnsItsMobs() {
        action("create", "camp", "-4,60,-4,4,70,4");
        action("variant_add", "camp", "Goblin");
        action("set_settings", "camp", "20,1");
        assertEquals(1, count(game.run("tick 40", "entities"), "Goblin"));
        action("delete", "camp", "");
        assertNull(MobZoneManager.getInstance().getZone("camp"));
        assertEquals(0, count(game.run("entities"), "Goblin"));
    }
}
