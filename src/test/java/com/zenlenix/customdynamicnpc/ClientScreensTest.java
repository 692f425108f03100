/*
 * Drives the client screens through TestGame's text verbs and checks both the screen dump and
 * server state. The verbs used here are commands, clicks on labelled buttons, typing into numbered
 * widgets and mouse moves to coordinates read back from the dump. Each test starts from a world
 * holding one model, guard, with a blank 64x64 texture, written before TestGame opens the world so
 * the model is loaded with it. The helpers on and widget turn the 'screen' dump into input lines,
 * so a test can find a name or field without knowing where the layout puts it.
 */
package com.zenlenix.customdynamicnpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlenix.customdynamicnpc.npc.NpcManager;
import com.zenlenix.customdynamicnpc.npc.NpcState;
import com.zenlenix.customdynamicnpc.npc.ServerNpc;
import com.zenlenix.customdynamicnpc.zone.MobZone;
import com.zenlenix.customdynamicnpc.zone.MobZoneManager;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraft.class_310;
import net.minecraft.class_437;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client's screens and renderers, used through the start's client verbs as a player would. */
class ClientScreensTest {
    /**
     * One bone with a single 8x12x4 cube on a 64x64 texture; a cube draws as six quads of four
     * vertices, which is why the gallery and the renderer report 24 vertices for guard.
     */
    static final String GUARD_GEO = "{\"format_version\":\"1.12.0\",\"minecraft:geometry\":[{\"description\":"
        + "{\"identifier\":\"geometry.guard\",\"texture_width\":64,\"texture_height\":64},\"bones\":[{\"name\":\"body\","
        + "\"pivot\":[0,0,0],\"cubes\":[{\"origin\":[-4,0,-2],\"size\":[8,12,4],\"uv\":[0,0]}]}]}]}";

    /**
     * JUnit gives each test a fresh directory, so models, NPCs and zones do not carry over between
     * tests.
     */
    @TempDir
    Path world;
    TestGame game;

    @BeforeEach
    void start() throws Exception {
        // The folder name becomes the model id guard that the tests assign and look up.
        Path guard = Files.createDirectories(world.resolve("dnpc_models/guard"));
        Files.writeString(guard.resolve("model.geo.json"), GUARD_GEO);
        // An empty ARGB image of the same 64x64 size as the geometry declares, so the model
        // reports a dynamic 64x64 texture.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", guard.resolve("texture.png").toFile());
        // The world opens only after the model files exist, so guard is present from the first
        // screen on.
        game = new TestGame(world);
    }

    @AfterEach
    void stop() {
        // Each test shuts its world down before the next test opens its own.
        game.close();
    }

    private String screen() {
        // The dump names the open screen, lists its widgets and gives each draw call with its
        // position.
        return game.run("screen");
    }

    /** "mouse X Y" just inside where the open screen drew `what`, e.g. {@code text "Bob"}. */
    static String on(String screen, String what) {
        // Example: a dump line drew: text "Bob" at 10,-4 gives mouse 13 -1; the 3-pixel nudge
        // lands inside the drawn text rather than on its corner, and the optional minus keeps
        // negative positions parseable.
        Matcher m = Pattern.compile("drew: " + Pattern.quote(what) + " at (-?\\d+),(-?\\d+)").matcher(screen);
        assertTrue(m.find(), what + " is not drawn:\n" + screen);
        return "mouse " + (Integer.parseInt(m.group(1)) + 3) + " " + (Integer.parseInt(m.group(2)) + 3);
    }

    /** The number of the first widget whose line holds `what`. */
    private static String widget(String screen, String what) {
        // Only the first match counts, and what may sit anywhere later on the widget's line, such
        // as its placeholder text.
        Matcher m = Pattern.compile("widget (\\d+): [^\\n]*" + Pattern.quote(what)).matcher(screen);
        assertTrue(m.find(), "no widget with " + what + ":\n" + screen);
        return m.group(1);
    }

    private static ServerNpc npc(String name) {
        // Null when no NPC has that name, which the rename and remove checks rely on.
        return NpcManager.getInstance().findByName(name);
    }

    @Test
    void staffPanelListsSpawnsRenamesRestatesRemodelsAndRemoves() {
        game.run("/dnpc spawn Ann", "/dnpc panel");
        String panel = screen();
        assertTrue(panel.contains("1 NPCs") && panel.contains("drew: text \"Ann\""), panel);
        // The name box is found by its placeholder, so the test does not depend on the widget
        // numbering.
        game.run("type " + widget(panel, "NPC name...") + " Bob", "click + Spawn");
        panel = screen();
        assertTrue(npc("Bob") != null && panel.contains("2 NPCs") && panel.contains("drew: text \"Bob\""), panel);
        // Clicking Bob's row selects him, and the rename box used next belongs to that selection.
        game.run(on(panel, "text \"Bob\""));
        game.run("type " + widget(screen(), "New name...") + " Robert", "click Rename");
        assertTrue(npc("Robert") != null && npc("Bob") == null);
        // One click on each button moves Robert from IDLE to TALKING and from the player model to
        // guard, the only other model in this world.
        game.run("click State: IDLE", "click Model: player");
        assertEquals(NpcState.TALKING, npc("Robert").getEntity().getNpcState());
        assertEquals("guard", npc("Robert").getEntity().getModelId());
        game.run("click Remove");
        assertNull(npc("Robert"));
        panel = screen();
        // Both the count and the missing name show the row is gone, not only the NPC.
        assertTrue(panel.contains("1 NPCs") && !panel.contains("Robert"), panel);
    }

    @Test
    void modelGalleryShowsTheWorldsModelAsLoaded() {
        game.run("/dnpc panel");
        // The gallery button is found by its icon character.
        game.run("click " + widget(screen(), "🗃"));
        String gallery = screen();
        assertTrue(gallery.contains("screen: ModelGalleryScreen"), gallery);
        // 24 vertices is the single cube of GUARD_GEO, so the model was parsed and built, not only
        // listed.
        assertTrue(gallery.contains("customdynamicnpc:models/guard (dynamic 64x64): 24 vertices"), gallery);
        game.run(on(gallery, "text \"guard\""));
        String detail = screen();
        assertTrue(detail.contains("ID: guard") && detail.contains("✓ Loaded") && detail.contains("✓ Texture"), detail);
    }

    @Test
    void modelDeletedInTheGalleryNoLongerRenders() {
        game.run("/dnpc spawn Ann", "/dnpc model Ann guard", "/dnpc panel");
        game.run("click " + widget(screen(), "🗃"));
        // Deleting from the detail view must also drop the model from the renderer: Ann still
        // renders, but without models/guard.
        game.run(on(screen(), "text \"guard\""), "click ✗ Delete Model");
        String render = game.run("render");
        assertTrue(render.contains("\"Ann\"") && !render.contains("models/guard"), render);
    }

    @Test
    void npcOnACustomModelRendersItsCubesAndOneOnTheDefaultTheHumanoid() {
        game.run("/dnpc spawn Bob", "/dnpc spawn Ann 5 64 0", "/dnpc model Ann guard");
        String[] entities = game.run("render").split("render: entity ");
        // Splitting the render dump on its entity header gives one chunk per entity, picked out by
        // the quoted name.
        String ann = Arrays.stream(entities).filter(e -> e.contains("\"Ann\"")).findFirst().orElseThrow();
        String bob = Arrays.stream(entities).filter(e -> e.contains("\"Bob\"")).findFirst().orElseThrow();
        // Ann's 24 vertices are GUARD_GEO's one cube on its dynamic texture; Bob's 288 are twelve
        // such cubes on the default skin, and neither entity may show the other's model.
        assertTrue(ann.contains("layer entity_cutout_no_cull customdynamicnpc:models/guard (dynamic 64x64): 24 vertices"), ann);
        assertFalse(ann.contains("steve.png"), ann);
        assertTrue(bob.contains("layer entity_cutout_no_cull minecraft:textures/entity/player/wide/steve.png: 288 vertices"), bob);
        assertFalse(bob.contains("models/guard"), bob);
    }

    @Test
    void dialogueGuiOpensOnUseAndGoodbyeClosesIt() {
        // The dialogue text Hi and its buttons come from the gui set command, and use Bob opens
        // them as a player's interaction would.
        game.run("/dnpc spawn Bob", "/dnpc gui set Bob dialogue Hi", "use Bob");
        String gui = screen();
        assertTrue(gui.contains("screen: NpcGuiScreen \"Bob\"") && gui.contains("drew: text \"Hi\""), gui);
        assertTrue(gui.contains("button \"Continue\"") && gui.contains("button \"Goodbye\""), gui);
        game.run("click Goodbye");
        // A dump of exactly this line, with no widgets or draws, means no screen is left open.
        assertEquals("screen: none\n", screen());
    }

    @Test
    void presetBuiltInTheEditorIsAssignedAndItsButtonSendsTheMessage() {
        game.run("/dnpc spawn Bob", "/dnpc panel", "click GUI Presets");
        // + Button adds a node whose fields, such as Text content..., are edited next.
        game.run("type " + widget(screen(), "New preset name...") + " Welcome", "click + Create", "click + Button");
        String editor = screen();
        assertTrue(editor.contains("screen: GuiNodeEditorScreen \"GUI Editor: Welcome\""), editor);
        game.run("type " + widget(editor, "Text content...") + " Say hi", on(editor, "text \"Actions\""),
            "click Run Command", "click Close GUI");
        game.run("type " + widget(screen(), "{player.name}") + " Hello there", "click + Add");
        // After these clicks the node holds one action, #1 Send Message, carrying the text that
        // the chat check at the end expects.
        assertTrue(screen().contains("drew: text \"#1 Send Message\""));
        // Save reports the id in lower case: the name Welcome is stored as 'welcome'.
        assertTrue(game.run("click Save").contains("Saved GUI preset 'welcome'"));
        game.run("click ← Back");
        assertTrue(screen().contains("drew: text \"Welcome\""), "the list shows the saved preset");
        game.run("click ← Back");
        // Two Backs return to the staff panel, where Bob's row and then its GUI button lead to the
        // preset list used for assignment.
        game.run(on(screen(), "text \"Bob\""), "click GUI");
        String assign = game.run(on(screen(), "text \"Welcome\""), "screen");
        assertTrue(assign.contains("Assign GUI Preset → Bob"), assign);
        assertTrue(game.run(on(assign, "text \"Assign\"")).contains("Assigned GUI preset 'welcome' to 'Bob'"));
        game.run("key 256", "use Bob");
        // Using Bob now opens the assigned Welcome preset, whose button shows the typed label Say
        // hi and sends Hello there as chat.
        assertTrue(screen().contains("button \"Say hi\""));
        assertTrue(game.run("click Say hi").contains("[chat] Hello there"));
    }

    @Test
    void middleDragOnTheEditorCanvasOnlyPansTheView() {
        game.run("/dnpc panel", "click GUI Presets");
        game.run("type " + widget(screen(), "New preset name...") + " Welcome", "click + Create", "click + Button");
        // The node's position before the drag is kept to compare with after.
        Matcher node = Pattern.compile("drew: text \"Button\" at (\\d+),(\\d+)").matcher(screen());
        assertTrue(node.find());
        // The drag goes to the open screen object itself: press at 100,400, drag by 40,16 and
        // release, all with button 2.
        class_437 editor = class_310.method_1551().field_1755;
        editor.method_25402(100, 400, 2);
        editor.method_25403(140, 416, 2, 40, 16);
        editor.method_25406(140, 416, 2);
        String panned = screen();
        // Example: a node drawn at 50,60 must now be drawn at 90,76, shifted by exactly the drag
        // delta.
        assertTrue(panned.contains("drew: text \"Button\" at " + (Integer.parseInt(node.group(1)) + 40) + ","
            + (Integer.parseInt(node.group(2)) + 16)), panned);
        // The node's fields are still shown, so the drag neither deselected the node nor moved it
        // apart from the view.
        assertTrue(panned.lines().anyMatch(l -> l.contains("Text content...") && !l.contains("hidden")), "the node stays selected");
    }

    @Test
    void zonePanelCreatesAZoneAddsAVariantAndADropThroughThePickersAndDrawsTheBox() {
        game.run("/dnpc zone panel");
        // Before any zone exists nothing draws a line layer, so the later count covers camp's
        // outline alone.
        assertFalse(game.run("render").contains("layer lines"));
        game.run("click + Zone");
        game.run("type " + widget(screen(), "placeholder \"zone_id\"") + " camp");
        assertTrue(game.run("click Create").contains("Created zone 'camp'"));
        game.run(on(screen(), "text \"camp\""));
        game.run(on(screen(), "text \"Variants\""));
        game.run(on(screen(), "text \"+ Add\""));
        String mobs = screen();
        assertTrue(mobs.contains("screen: GuiMobPickerScreen"), mobs);
        // The picker's buttons are matched by their labels, + Agregar and ← Volver.
        game.run(on(mobs, "item minecraft:zombie_spawn_egg"), "click + Agregar", "click ← Volver");
        game.run(on(screen(), "text \"camp\""));
        game.run(on(screen(), "text \"Drops\""));
        game.run(on(screen(), "text \"+ Add\""));
        String items = screen();
        assertTrue(items.contains("screen: GuiItemPickerScreen"), items);
        Matcher minBox = Pattern.compile("field \"1\" at (\\d+),").matcher(items);
        assertTrue(minBox.find());
        // Example: a min box at x 100 puts min: at 78 and max: at 134, each label 22 pixels left
        // of its box with the two labels 56 apart.
        int labelX = Integer.parseInt(minBox.group(1)) - 22;
        assertTrue(items.contains("drew: text \"min:\" at " + labelX + ",")
            && items.contains("drew: text \"max:\" at " + (labelX + 56) + ","), items);
        game.run(on(items, "item minecraft:diamond"), "click ⭐ Agregar", "click ← Volver");
        String panel = screen();
        // V:1 D:1 on the panel gives the zone's variant and drop counts.
        assertTrue(panel.contains("screen: GuiZonePanelScreen") && panel.contains("V:1 D:1"), panel);
        MobZone camp = MobZoneManager.getInstance().getZone("camp");
        assertEquals("Zombie", camp.getVariants().get(0).getName());
        assertEquals("minecraft:diamond", camp.getDrops().get(0).getItemId());
        String render = game.run("render");
        // 24 vertices is one box outline: 12 edges with two endpoints each.
        assertTrue(render.contains("render:   layer lines: 24 vertices"), render);
    }
}
