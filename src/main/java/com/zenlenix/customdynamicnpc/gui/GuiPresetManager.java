package com.zenlenix.customdynamicnpc.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.zenlenix.customdynamicnpc.CustomDynamicNpc;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side store of the GUI presets (Singleton), saved as a JSON array in the world folder
 * beside the NPC save file.
 */
public class GuiPresetManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final GuiPresetManager INSTANCE = new GuiPresetManager();
    private static final String SAVE_FILE = "customdynamicnpc_gui_presets.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Sorted by id, so the preset list comes out in a stable order, and concurrent, because packet
     * handlers may run off the server thread.
     */
    private final Map<String, GuiPreset> presets = new ConcurrentSkipListMap<>();
    // Null until load runs, so saveAll writes nothing while no world is open.
    private Path savePath;

    private GuiPresetManager() {
    }

    public static GuiPresetManager getInstance() {
        return INSTANCE;
    }

    public synchronized void load(MinecraftServer server) {
        savePath = server.method_27050(class_5218.field_24188).resolve(SAVE_FILE);
        // Cleared first, so the presets of a world opened earlier in the same game do not carry
        // over.
        presets.clear();
        // With no file there are no presets, but savePath is already set, so the first save
        // creates the file.
        if (!Files.exists(savePath)) return;

        try {
            // Any read or parse error is logged and ends the load; presets put before the error
            // stay in the map.
            JsonArray arr = GSON.fromJson(Files.readString(savePath, StandardCharsets.UTF_8), JsonArray.class);
            for (JsonElement el : arr) {
                GuiPreset preset = GuiPreset.fromJsonObject(el.getAsJsonObject());
                // A later entry with the same id replaces an earlier one.
                presets.put(preset.getId(), preset);
            }
            CustomDynamicNpc.LOGGER.info("[CustomDynamicNPC] Loaded {} GUI presets.", presets.size());
        } catch (Exception e) {
            CustomDynamicNpc.LOGGER.error("[CustomDynamicNPC] Failed to load GUI presets from: {}", savePath, e);
        }
    }

    /**
     * Synchronized with load, so a save cannot run while load is refilling the map.
     */
    public synchronized void saveAll() {
        if (savePath == null) return;
        JsonArray arr = new JsonArray();
        for (GuiPreset preset : presets.values()) {
            arr.add(preset.toJsonObject());
        }
        try {
            // The whole file is rewritten on every save, holding every preset in id order.
            Files.writeString(savePath, GSON.toJson(arr), StandardCharsets.UTF_8);
            CustomDynamicNpc.LOGGER.info("[CustomDynamicNPC] Saved {} GUI presets to disk.", presets.size());
        } catch (IOException e) {
            CustomDynamicNpc.LOGGER.error("[CustomDynamicNPC] Failed to save GUI presets!", e);
        }
    }

    public GuiPreset getPreset(String id) {
        // The sorted map does not accept null keys, so a null id is answered here.
        return id != null ? presets.get(id) : null;
    }

    /**
     * A read-only view; changes go through savePreset and deletePreset, which also save.
     */
    public Collection<GuiPreset> getAllPresets() {
        return Collections.unmodifiableCollection(presets.values());
    }

    /**
     * Replaces any preset with the same id.
     */
    public void savePreset(GuiPreset preset) {
        presets.put(preset.getId(), preset);
        saveAll();
    }

    public boolean deletePreset(String id) {
        // The file is written only when something was removed, so deleting an unknown id leaves it
        // untouched.
        boolean removed = presets.remove(id) != null;
        if (removed) saveAll();
        return removed;
    }
}
