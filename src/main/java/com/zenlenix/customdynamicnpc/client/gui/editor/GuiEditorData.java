package com.zenlenix.customdynamicnpc.client.gui.editor;

import com.zenlenix.customdynamicnpc.CustomDynamicNpc;
import com.zenlenix.customdynamicnpc.gui.GuiPreset;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Client-side cache of what the server sends for the GUI editor: presets, the command list for
 * run_command auto-complete, and server config files.
 */
@Environment(EnvType.CLIENT)
public class GuiEditorData {

    private static final GuiEditorData INSTANCE = new GuiEditorData();

    /**
     * Swapped whole and never changed in place, so a reader on another thread sees either the old
     * list or the new one, never one being built.
     */
    private volatile List<GuiPreset> presets = List.of();
    private volatile List<String> commands = List.of();
    private final Map<String, String> serverConfigs = new ConcurrentHashMap<>();
    // A set, so a listener added twice runs once; copy-on-write, so a listener may remove itself.
    private final CopyOnWriteArraySet<Runnable> presetListeners = new CopyOnWriteArraySet<>();

    private GuiEditorData() {}

    public static GuiEditorData getInstance() {
        return INSTANCE;
    }

    // ── Presets ──────────────────────────────────────────────────────────────

    /**
     * Replaces the presets with those of a JSON array of GuiPreset.toJson objects (string elements
     * holding that JSON are accepted too), then notifies the listeners. Bad entries are skipped;
     * text that is not an array is logged and changes nothing.
     */
    public void onPresetsReceived(String json) {
        JsonElement root;
        try {
            root = JsonParser.parseString(json);
        } catch (RuntimeException e) {
            CustomDynamicNpc.LOGGER.error("[Client] Malformed GUI preset list: {}", e.toString());
            return;
        }
        if (!root.isJsonArray()) {
            CustomDynamicNpc.LOGGER.error("[Client] GUI preset list is not a JSON array");
            return;
        }
        List<GuiPreset> parsed = new ArrayList<>();
        for (JsonElement el : root.getAsJsonArray()) {
            try {
                // A string element holds the preset JSON itself, so its content is parsed; an
                // object or array is written back to JSON text first.
                String presetJson = el.isJsonPrimitive() ? el.getAsString() : el.toString();
                parsed.add(GuiPreset.fromJson(presetJson));
            } catch (RuntimeException e) {
                CustomDynamicNpc.LOGGER.warn("[Client] Skipping bad GUI preset: {}", e.toString());
            }
        }
        // Set only after the whole array is parsed, so listeners and getPresets never see a
        // partial list. An empty array clears the presets.
        presets = Collections.unmodifiableList(parsed);
        for (Runnable listener : presetListeners) {
            // A failing listener is logged and the remaining listeners still run.
            try {
                listener.run();
            } catch (RuntimeException e) {
                CustomDynamicNpc.LOGGER.error("[Client] GUI preset listener failed", e);
            }
        }
    }

    /** The presets last received, unmodifiable; empty until the server sends them. */
    public List<GuiPreset> getPresets() {
        return presets;
    }

    public void addPresetListener(Runnable listener) {
        if (listener != null) presetListeners.add(listener);
    }

    public void removePresetListener(Runnable listener) {
        if (listener != null) presetListeners.remove(listener);
    }

    // ── Commands ─────────────────────────────────────────────────────────────

    public void onCommandsReceived(List<String> received) {
        List<String> copy = new ArrayList<>();
        // Null entries are dropped so getSuggestions can lowercase every command. A null list
        // throws NullPointerException.
        for (String cmd : received) if (cmd != null) copy.add(cmd);
        commands = Collections.unmodifiableList(copy);
    }

    /** The commands last received, unmodifiable. */
    public List<String> getCommands() {
        return commands;
    }

    /** A new, modifiable list of the commands that start with the query, ignoring case. */
    public List<String> getSuggestions(String query) {
        // A null or empty query matches every command. Example: "TP" becomes "tp" and matches both
        // "tp" and "tpa".
        String prefix = query == null ? "" : query.toLowerCase(Locale.ROOT);
        List<String> result = new ArrayList<>();
        for (String cmd : commands) {
            if (cmd.toLowerCase(Locale.ROOT).startsWith(prefix)) result.add(cmd);
        }
        return result;
    }

    // ── Server config ────────────────────────────────────────────────────────

    public void onServerConfigReceived(String name, String content) {
        // ConcurrentHashMap rejects null keys and values, so a null name is ignored and null
        // content is stored as "".
        if (name == null) return;
        serverConfigs.put(name, content != null ? content : "");
    }
}
