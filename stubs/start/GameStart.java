// The start: plays the game's part. Reads fabric.mod.json, runs the mod's entrypoints (main, then client), starts the
// stand-in server on the world folder given as argument, connects one op player with the client, then takes commands,
// the player's acts and what the player does on the client's screen from standard input, one a line (see README.md).
package start;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Runs one game session: it runs the mod's entrypoints from fabric.mod.json, starts the server,
 * connects the client and an op player, then turns each input line into a command, a player act or
 * a screen action. The constructor must finish before handle is called, since handle reads the
 * player, the client and the open screen. After each handled line, runTasks drains the server and
 * client queues in turn, so work each queues for the other settles before the next line. Click and
 * mouse lines store the pointer position that screen later renders with.
 */
public class GameStart {
    /**
     * Static, so a second GameStart in the same process skips the entrypoints and keeps what the
     * first one registered.
     */
    private static boolean initialized;

    public final MinecraftServer server;
    public final class_3222 player;
    public final class_310 client;
    private final PrintStream out;
    /**
     * Stays -1,-1 until the first click or mouse line, and screen passes that value to the render.
     */
    private double mouseX = -1, mouseY = -1;

    /** Runs the entrypoints (once per process, as the game does), starts the server and connects the player. */
    public GameStart(Path world, PrintStream out) throws Exception {
        this.out = out;
        JsonObject mod;
        try (var in = GameStart.class.getResourceAsStream("/fabric.mod.json")) {
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        if (!initialized) {
            initialized = true;
            // Main entrypoints run in their listed order before the client object is made, and
            // client entrypoints run after it.
            for (JsonElement main : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(main.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
            // The new client is not kept here; the client field below gets it from method_1551.
            new class_310();
            for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }
        client = class_310.method_1551();
        // The server is started before the client connects, and the player joins the server before
        // client.join receives that player.
        server = new MinecraftServer(world, out);
        server.start();
        client.connect();
        player = server.connect("Player", 4);
        client.join(player);
    }

    public static void main(String[] args) throws Exception {
        // The world folder is the first argument, or "world" relative to the working directory.
        GameStart game = new GameStart(Path.of(args.length > 0 ? args[0] : "world"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // Reading ends at end of input or when handle returns false for "stop"; the stop line gets
        // no runTasks, but stop still runs.
        while ((line = in.readLine()) != null && game.handle(line.trim())) {
            game.runTasks();
        }
        game.stop();
    }

    /** One input line; false once it was "stop". */
    public boolean handle(String line) {
        // Splitting on single spaces turns a double space into an empty word, so "tick  5" fails
        // to parse and is reported like a missing argument.
        String[] words = line.split(" ");
        try {
            switch (words[0]) {
                case "" -> { }
                case "stop" -> { return false; }
                case "tick" -> {
                    // "tick 3" runs three server ticks, each followed by a client tick; zero or a
                    // negative count runs none.
                    for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                        server.tick();
                        client.method_1574();
                    }
                }
                case "use" -> find(words[1]).method_5688(player, class_1268.field_5808);
                case "hit" -> find(words[1]).method_5643(new class_1282(player), Float.parseFloat(words[2]));
                case "summon" -> {
                    // The word is parsed as an identifier and looked up in the entity type
                    // registry; the mob appears two blocks along x from the player, at the
                    // player's height, with yaw and pitch 0.
                    class_1297 mob = class_7923.field_41177.method_10223(new class_2960(words[1])).method_5883(player.method_37908());
                    mob.method_5808(player.method_23317() + 2, player.method_23318(), player.method_23321(), 0, 0);
                    player.method_37908().method_8649(mob);
                }
                case "goto" -> player.method_5859(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                case "inv" -> {
                    for (class_1799 stack : player.method_31548().field_7547) if (!stack.method_7960()) out.println("inv: " + stack);
                }
                case "entities" -> {
                    for (class_1297 e : player.method_37908().entities()) {
                        out.printf("entity: %s %s at %.1f %.1f %.1f%s%n", class_7923.field_41177.method_10221(e.method_5864()),
                            class_2561.plain(e.method_5477()), e.method_23317(), e.method_23318(), e.method_23321(),
                            e instanceof class_1309 living ? " health " + living.method_6032() : "");
                    }
                }
                case "screen" -> screen();
                case "click" -> {
                    // Skipping the six characters of "click " keeps labels with spaces whole; a
                    // widget at 10,20 sized 100x20 is clicked at its center, 60,30.
                    class_339 widget = shown(widget(line.substring(6).trim()));
                    mouse(widget.method_46426() + widget.method_25368() / 2.0, widget.method_46427() + widget.method_25364() / 2.0);
                }
                case "type" -> {
                    // The text is everything after the second space, spaces kept; its characters
                    // go through the open screen, which has just been given the field as its
                    // focus.
                    if (!(shown(widget(words[1])) instanceof class_342 field)) throw new IllegalArgumentException("not a text field");
                    openScreen().method_25395(field);
                    field.method_25404(65, 0, 2);
                    for (char c : (words.length > 2 ? line.split(" ", 3)[2] : "").toCharArray()) openScreen().method_25400(c, 0);
                }
                case "mouse" -> mouse(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                // A raw key code goes to the open screen with scan code 0 and no modifiers.
                case "key" -> openScreen().method_25404(Integer.parseInt(words[1]), 0, 0);
                case "render" -> { for (String drawn : client.renderWorld()) out.println("render: " + drawn); }
                default -> {
                    // Any other line must start with a slash and runs as the player's command, at
                    // the player's permission level (4 for the player made here).
                    if (!line.startsWith("/")) throw new IllegalArgumentException("unknown input");
                    server.method_3734().method_44252(player.method_5671(), line);
                }
            }
        } catch (RuntimeException e) {
            // Parse failures, missing words, unknown names and hidden widgets all end here as "?
            // line (message)", and reading goes on.
            out.println("? " + line + " (" + e.getMessage() + ")");
        }
        return true;
    }

    /** The entity a name means: its custom or type name, or its UUID. */
    private class_1297 find(String name) {
        for (class_1297 e : player.method_37908().entities()) {
            // The player itself is skipped; names match ignoring case, UUIDs exactly, and the
            // first match in the world's entity order wins, so two mobs of one type resolve to
            // whichever is listed first.
            if (e != player && (class_2561.plain(e.method_5477()).equalsIgnoreCase(name) || e.method_5667().toString().equals(name))) return e;
        }
        throw new IllegalArgumentException("no entity named " + name);
    }

    /** The server's queued tasks, then the client's, until neither has any left. */
    public void runTasks() {
        // The server queue is drained first and again after each client pass that returns true;
        // the loop ends after the first client pass that returns false.
        do server.runTasks(); while (client.runTasks());
    }

    private class_437 openScreen() {
        // Screen inputs fail with this message when no screen is open, and handle reports it.
        if (client.field_1755 == null) throw new IllegalStateException("no screen open");
        return client.field_1755;
    }

    private List<class_339> widgets() {
        List<class_339> widgets = new ArrayList<>();
        // Numbering follows method_25396 order over class_339 children only, so the numbers that
        // screen prints are the ones click and type accept.
        for (class_364 child : openScreen().method_25396()) if (child instanceof class_339 w) widgets.add(w);
        return widgets;
    }

    /** A widget by its number, or the first visible button with that label (else the first whose label holds it). */
    private class_339 widget(String which) {
        List<class_339> widgets = widgets();
        // Digits are an index into all widgets, hidden ones included, which shown then rejects; an
        // index out of range throws and is reported, and a label made only of digits cannot be
        // chosen by label.
        if (which.matches("\\d+")) return widgets.get(Integer.parseInt(which));
        // An exact, case-insensitive, trimmed label wins in the first pass before any substring
        // match in the second, so "Save" picks a "Save" button over "Save and Quit" wherever each
        // is listed.
        for (boolean whole : new boolean[] {true, false}) {
            for (class_339 w : widgets) {
                String label = class_2561.plain(w.method_25369()).trim().toLowerCase();
                if (w instanceof class_4185 && w.field_22764 && (whole ? label.equals(which.toLowerCase()) : label.contains(which.toLowerCase()))) return w;
            }
        }
        throw new IllegalArgumentException("no button " + which);
    }

    private static class_339 shown(class_339 widget) {
        // A hidden widget can still be reached by number, so click and type refuse it here.
        if (!widget.field_22764) throw new IllegalArgumentException("that widget is hidden");
        return widget;
    }

    /** A left click (press and release) at screen coordinates. */
    private void mouse(double x, double y) {
        mouseX = x;
        mouseY = y;
        openScreen().method_25402(x, y, 0);
        // Pressing can close the screen, so the release is sent only if a screen is still open,
        // and then to whichever screen that is.
        if (client.field_1755 != null) client.field_1755.method_25406(x, y, 0);
    }

    /** The open screen: its widgets by number, then what its render (at the last mouse position) drew. */
    private void screen() {
        class_437 screen = client.field_1755;
        if (screen == null) {
            out.println("screen: none");
            return;
        }
        out.println("screen: " + screen.getClass().getSimpleName() + " \"" + class_2561.plain(screen.method_25440()) + "\"");
        List<class_339> widgets = widgets();
        for (int i = 0; i < widgets.size(); i++) {
            class_339 w = widgets.get(i);
            // Text fields show their text and any placeholder; every other widget is listed as a
            // button with its message.
            String what = w instanceof class_342 f ? "field \"" + f.method_1882() + "\""
                + (f.placeholder() != null ? " placeholder \"" + class_2561.plain(f.placeholder()) + "\"" : "")
                : "button \"" + class_2561.plain(w.method_25369()) + "\"";
            // Flags are added only when they differ from a plain widget: hidden, inactive, alpha 0
            // as transparent, and focused.
            out.println("widget " + i + ": " + what + " at " + w.method_46426() + "," + w.method_46427() + " " + w.method_25368() + "x"
                + w.method_25364() + (w.field_22764 ? "" : " hidden") + (w.field_22763 ? "" : " inactive")
                + (w.alpha() == 0 ? " transparent" : "") + (w.method_25370() ? " focused" : ""));
        }
        // A new draw context is made on each call, so the drawn lines are those of this render
        // only; the mouse position is cut to whole numbers and the tick delta is 1.
        class_332 context = new class_332(client, client.method_22940().method_23000());
        screen.method_25394(context, (int) mouseX, (int) mouseY, 1.0f);
        for (String drawn : context.drawn()) out.println("drew: " + drawn);
    }

    public void stop() {
        server.stop();
        client.disconnect();
    }
}
