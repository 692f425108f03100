package com.zenlenix.customdynamicnpc.client.model;

import com.zenlenix.customdynamicnpc.CustomDynamicNpc;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Client-side store of the models the server syncs: the parsed geometry and, when a PNG came with
 * it, the identifier of the dynamic texture registered for it. Model ids are kept lowercase, as the
 * server keeps them.
 */
@Environment(EnvType.CLIENT)
public class ClientModelManager {

    private static final ClientModelManager INSTANCE = new ClientModelManager();

    private final Map<String, BlockbenchJavaModel> models = new ConcurrentHashMap<>();
    private final Map<String, class_2960> textures = new ConcurrentHashMap<>();

    private ClientModelManager() {}

    public static ClientModelManager getInstance() {
        return INSTANCE;
    }

    /**
     * Parses the geometry and, if texture bytes came, registers the PNG as a texture. Must run on
     * the client thread. Bad geometry is logged and leaves any earlier version of the model in
     * place; a model re-sent without a texture loses its texture.
     */
    public void loadModel(String id, byte[] geoBytes, byte[] texBytes) {
        if (id == null || id.isEmpty()) return;
        // Lowercased so that ids differing only in case share one entry.
        String key = key(id);
        if (geoBytes == null || geoBytes.length == 0) {
            CustomDynamicNpc.LOGGER.warn("[Client] Model '{}' arrived without geometry, skipping", id);
            return;
        }

        BlockbenchJavaModel model;
        try {
            // Parsed before anything is replaced, so bad geometry keeps both the earlier model and
            // its texture.
            model = BlockbenchJavaModel.parse(new String(geoBytes, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            CustomDynamicNpc.LOGGER.error("[Client] Bad geometry for model '{}': {}", id, e.toString());
            return;
        }
        models.put(key, model);

        if (texBytes == null || texBytes.length == 0) {
            textures.remove(key);
            return;
        }
        try (InputStream in = new ByteArrayInputStream(texBytes)) {
            class_1011 image = class_1011.method_4309(in);
            class_1043 texture = new class_1043(image);
            // The id depends only on the key, so a re-sent model registers under the same texture
            // id again.
            class_2960 textureId = textureId(key);
            class_310.method_1551().method_1531().method_4616(textureId, texture);
            textures.put(key, textureId);
        } catch (Exception e) {
            textures.remove(key);
            CustomDynamicNpc.LOGGER.error("[Client] Failed to load texture for model '{}': {}", id, e.toString());
        }
    }

    /** Drops the models (and their textures) that the server's manifest no longer lists. */
    public void retainModels(Collection<String> ids) {
        Set<String> keep = new HashSet<>();
        for (String id : ids) if (id != null) keep.add(key(id));
        // retainAll on the key views removes the entries from the maps. An empty manifest drops
        // every model, and a null one throws.
        models.keySet().retainAll(keep);
        textures.keySet().retainAll(keep);
    }

    public BlockbenchJavaModel getModel(String id) {
        return id == null ? null : models.get(key(id));
    }

    /** The registered texture, or null while none has been registered for the model. */
    public class_2960 getTexture(String id) {
        return id == null ? null : textures.get(key(id));
    }

    public boolean hasModel(String id) {
        return id != null && models.containsKey(key(id));
    }

    /** A sorted snapshot of the loaded model ids. */
    public Set<String> getModelIds() {
        // Copied into a TreeSet, so callers get a sorted set that later loads do not change.
        return Collections.unmodifiableSet(new TreeSet<>(models.keySet()));
    }

    private static String key(String id) {
        return id.toLowerCase(Locale.ROOT);
    }

    /** Identifier paths allow only [a-z0-9_.-/], so any other character becomes '_'. */
    private static class_2960 textureId(String key) {
        // Example: "Boss Head" has key "boss head" and gets path "models/boss_head". Distinct keys
        // such as "a b" and "a_b" map to the same path.
        return new class_2960(CustomDynamicNpc.MOD_ID, "models/" + key.replaceAll("[^a-z0-9_.\\-/]", "_"));
    }
}
