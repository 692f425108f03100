package com.zenlenix.customdynamicnpc;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

import start.GameStart;

/** Drives the start as a player would, on a world folder, and collects what it prints and the packets the client gets. */
public class TestGame implements AutoCloseable {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    /**
     * Every packet still goes on to this hook, and close puts it back.
     */
    private final BiConsumer<class_2960, class_2540> client = ServerPlayNetworking.toClient;
    /** The channels of the packets sent to the client, in order, from the join on. */
    public final List<class_2960> sent = new ArrayList<>();
    public final GameStart game;

    public TestGame(Path world) throws Exception {
        // Set before GameStart is built, so packets sent during start-up are recorded.
        ServerPlayNetworking.toClient = (id, buf) -> {
            sent.add(id);
            client.accept(id, buf);
        };
        game = new GameStart(world, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        // Discards start-up output so the first run returns only its own.
        take();
    }

    /** Runs the lines as standard input would give them; returns what they printed. */
    public String run(String... lines) {
        for (String line : lines) {
            game.handle(line);
            game.runTasks();
        }
        return take();
    }

    private String take() {
        String printed = bytes.toString(StandardCharsets.UTF_8);
        bytes.reset();
        return printed;
    }

    @Override
    public void close() {
        game.stop();
        // toClient is static; restoring it stops later games recording into this list.
        ServerPlayNetworking.toClient = client;
    }
}
