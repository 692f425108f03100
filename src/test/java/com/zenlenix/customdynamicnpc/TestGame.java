package com.zenlenix.customdynamicnpc;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import start.GameStart;

/** Drives the start as a player would, on a world folder, and collects what it prints. */
public class TestGame implements AutoCloseable {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    public final GameStart game;

    public TestGame(Path world) throws Exception {
        game = new GameStart(world, new PrintStream(bytes, true, StandardCharsets.UTF_8));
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
    }
}
