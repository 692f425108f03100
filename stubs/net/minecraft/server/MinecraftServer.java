// Plain stand-in for Minecraft 1.20.1: MinecraftServer: the world folder, one flat overworld, the players, commands,
// queued tasks and the tick loop. It prints what a player would see to `out`.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_5218;

public class MinecraftServer implements Executor {
    public final PrintStream out;
    private final Path worldDir;
    private final class_3218 overworld;
    private final class_3324 playerManager = new class_3324(this);
    private final class_2170 commandManager;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final class_2995 scoreboard = new class_2995(this);

    public MinecraftServer(Path worldDir, PrintStream out) {
        this.worldDir = worldDir;
        this.out = out;
        this.overworld = new class_3218(this, class_1937.field_25179);
        this.commandManager = new class_2170();
    }

    /** getSavePath */
    public Path method_27050(class_5218 path) { return worldDir.resolve(path.method_27423()).normalize(); }

    public Iterable<class_3218> method_3738() { return List.of(overworld); }
    public class_3218 method_30002() { return overworld; }
    public class_3324 method_3760() { return playerManager; }
    public class_2170 method_3734() { return commandManager; }
    /** getScoreboard */
    public class_2995 method_3845() { return scoreboard; }

    /** getCommandSource: the console, at permission level 4. */
    public class_2168 method_3739() {
        return new class_2168(this, overworld, new class_243(0, 64, 0), null, 4);
    }

    /** Queues a task; it runs when the tasks are next run (after each input line and each tick). */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** Prints one line that a player sees. */
    public void show(String line) { out.println(line); }

    public void start() { ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this); }

    /** One server tick: the worlds and their entities, END_SERVER_TICK, then the queued tasks. */
    public void tick() {
        // START_SERVER_TICK never fires here, while the game fires it before the worlds tick.
        overworld.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        runTasks();
    }

    /** A player joins the overworld at spawn with the given permission level. */
    public class_3222 connect(String name, int permissionLevel) {
        class_3222 player = new class_3222(this, overworld, name, permissionLevel);
        player.method_5808(0.5, 64, 0.5, 0, 0);
        overworld.method_8649(player);
        playerManager.add(player);
        ServerPlayNetworking.connect(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, ServerPlayNetworking.sender(player), this);
        runTasks();
        return player;
    }

    public void stop() {
        // Only SERVER_STOPPING fires; the game also saves the worlds and then fires
        // SERVER_STOPPED.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }
}
