// The start: plays the game's part. Reads fabric.mod.json, runs the mod's entrypoints, starts the stand-in server on
// the world folder given as argument, connects one op player, then takes commands and the player's acts from
// standard input, one a line (see README.md).
package start;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public class GameStart {
    private static boolean initialized;

    public final MinecraftServer server;
    public final class_3222 player;
    private final PrintStream out;

    /** Runs the entrypoints (once per process, as the game does), starts the server and connects the player. */
    public GameStart(Path world, PrintStream out) throws Exception {
        this.out = out;
        JsonObject mod;
        try (var in = GameStart.class.getResourceAsStream("/fabric.mod.json")) {
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        if (!initialized) {
            initialized = true;
            for (JsonElement main : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(main.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
        }
        server = new MinecraftServer(world, out);
        server.start();
        player = server.connect("Player", 4);
    }

    public static void main(String[] args) throws Exception {
        GameStart game = new GameStart(Path.of(args.length > 0 ? args[0] : "world"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && game.handle(line.trim())) {
            game.server.runTasks();
        }
        game.stop();
    }

    /** One input line; false once it was "stop". */
    public boolean handle(String line) {
        String[] words = line.split(" ");
        try {
            switch (words[0]) {
                case "" -> { }
                case "stop" -> { return false; }
                case "tick" -> { for (int i = Integer.parseInt(words[1]); i > 0; i--) server.tick(); }
                case "use" -> find(words[1]).method_5688(player, class_1268.field_5808);
                case "hit" -> find(words[1]).method_5643(new class_1282(player), Float.parseFloat(words[2]));
                case "summon" -> {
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
                default -> {
                    if (!line.startsWith("/")) throw new IllegalArgumentException("unknown input");
                    server.method_3734().method_44252(player.method_5671(), line);
                }
            }
        } catch (RuntimeException e) {
            out.println("? " + line + " (" + e.getMessage() + ")");
        }
        return true;
    }

    /** The entity a name means: its custom or type name, or its UUID. */
    private class_1297 find(String name) {
        for (class_1297 e : player.method_37908().entities()) {
            if (e != player && (class_2561.plain(e.method_5477()).equalsIgnoreCase(name) || e.method_5667().toString().equals(name))) return e;
        }
        throw new IllegalArgumentException("no entity named " + name);
    }

    public void stop() {
        server.stop();
    }
}
