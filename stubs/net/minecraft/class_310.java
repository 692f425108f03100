// Plain stand-in for Minecraft 1.20.1: MinecraftClient (class_310), the one client: its screen (960x540: a 1920x1080
// window at GUI scale 2, where the mod's panels, up to 500x440, fit), connection, world and player, queued tasks and
// tick, text renderer, textures, entity rendering. It connects to the in-process server (connect, then join once the
// server has the player) and renders the world once on request, returning what each renderer and world event drew.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_310 implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private static final int SCREEN_WIDTH = 960, SCREEN_HEIGHT = 540;
    private static class_310 instance;

    /** player */
    public class_746 field_1724;
    /** world */
    public class_638 field_1687;
    /** currentScreen */
    public class_437 field_1755;
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    private final class_1060 textureManager = new class_1060();
    private final class_898 entityRenderDispatcher = new class_898(this);
    private final class_4599 bufferBuilders = new class_4599();
    /**
     * execute always queues the task here; the game can run it at once when called on the client
     * thread.
     */
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_634 networkHandler;

    public class_310() { instance = this; }

    /** getInstance */
    public static class_310 method_1551() { return instance; }

    /** getTextureManager */
    public class_1060 method_1531() { return textureManager; }

    /** getEntityRenderDispatcher */
    public class_898 method_1561() { return entityRenderDispatcher; }

    /** getNetworkHandler: null while not connected */
    public class_634 method_1562() { return networkHandler; }

    /** getBufferBuilders */
    public class_4599 method_22940() { return bufferBuilders; }

    /** setScreen: the old one is removed, the new one initialised at the screen size */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        // Null only clears the screen here; the game opens the title screen instead when there is
        // no world.
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /** Queues a task for the client thread: it runs when the tasks are next run (on a tick, after each input line). */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks (an exception is logged, as the game does); true if there were any. */
    public boolean runTasks() {
        if (field_1724 != null) field_1724.sync();
        boolean ran = false;
        for (Runnable task; (task = tasks.poll()) != null; ran = true) {
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.error("Error executing task on Client", e);
            }
        }
        return ran;
    }

    /** tick: the queued tasks, then END_CLIENT_TICK */
    public void method_1574() {
        runTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Opens the connection: packets from the server reach the receivers from now on. */
    public void connect() {
        tasks.clear();
        networkHandler = new class_634();
    }

    /** The server has the player: the client world shows the player's world. */
    public void join(class_3222 player) {
        field_1687 = new class_638(player.method_37908());
        field_1724 = new class_746(field_1687, player);
    }

    public void disconnect() {
        method_1507(null);
        networkHandler = null;
        field_1687 = null;
        field_1724 = null;
        tasks.clear();
    }

    /** Renders the world once from the player's eyes: each entity but the player through its renderer, then the world
     *  render events; returns what each drew, one line each. */
    public List<String> renderWorld() {
        List<String> lines = new ArrayList<>();
        if (field_1687 == null) return lines;
        field_1724.sync();
        class_4184 camera = entityRenderDispatcher.field_4686;
        camera.method_19321(field_1687, field_1724, false, false, 1.0f);
        class_243 eye = camera.method_19326();
        class_4587 matrices = new class_4587();
        class_4597.class_4598 consumers = bufferBuilders.method_23000();
        class_287.takeDrawn();
        for (class_1297 entity : field_1687.entities()) {
            if (entity == field_1724.serverPlayer()) continue;
            String name = "entity " + class_7923.field_41177.method_10221(entity.method_5864()) + " \"" + class_2561.plain(entity.method_5477()) + "\"";
            int at = lines.size();
            lines.add(name);
            try {
                lines.set(at, name + " (" + entityRenderDispatcher.method_3953(entity).getClass().getSimpleName() + ")");
                entityRenderDispatcher.method_3954(entity, entity.method_23317() - eye.field_1352, entity.method_23318() - eye.field_1351,
                    entity.method_23321() - eye.field_1350, entity.method_36454(), 1.0f, matrices, consumers, 0xF000F0);
                consumers.method_22993();
            } catch (RuntimeException e) {
                class_287.drawn("failed: " + e);
            }
            for (String drawn : class_287.takeDrawn()) lines.add("  " + drawn);
        }
        lines.add("world event BEFORE_DEBUG_RENDER");
        WorldRenderEvents.BEFORE_DEBUG_RENDER.invoker().beforeDebugRender(new WorldRenderContext() {
            @Override public class_4587 matrixStack() { return matrices; }
            @Override public class_4184 camera() { return camera; }
        });
        consumers.method_22993();
        for (String drawn : class_287.takeDrawn()) lines.add("  " + drawn);
        return lines;
    }
}
