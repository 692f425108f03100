/*
 * Keeps an in-memory map from lower-cased folder name to the raw bytes of each Blockbench model
 * found in the dnpc_models folder under the server's save path. reload clears the map and rebuilds
 * it by passing each subfolder to loadModel, so lookups made during a reload can see a partly
 * filled map. The accessors lower-case their argument to match the keys, so callers may pass an id
 * in any case. deleteModel removes a model's files and its map entry, but only for an id that is
 * already loaded.
 */
package com.zenlenix.customdynamicnpc.model;

import com.zenlenix.customdynamicnpc.CustomDynamicNpc;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Manages Blockbench entity models loaded from the world directory.
 *
 * Models are loaded from: {world}/dnpc_models/{modelId}/
 *   - model.geo.json       → Blockbench Bedrock geometry (required)
 *   - texture.png          → Entity texture (optional, a warning is logged if missing)
 *   - animations.json      → Blockbench animations (optional)
 *
 * To export from Blockbench:
 *   File > Export > Export Bedrock Geometry → save as model.geo.json (rename)
 *   Export texture → save as texture.png
 *   File > Export > Export Animations → save as animations.json
 */
public class BlockbenchModelManager {

    private static final BlockbenchModelManager INSTANCE = new BlockbenchModelManager();
    private static final String MODELS_DIR = "dnpc_models";

    /**
     * Keys are always lower case, set only by reload; "Guard" and "guard" name the same entry.
     */
    private final Map<String, BlockbenchModelData> models = new ConcurrentHashMap<>();

    private BlockbenchModelManager() {}

    public static BlockbenchModelManager getInstance() {
        return INSTANCE;
    }

    // ======== Loading ========

    /**
     * Scan the models directory and load all valid Blockbench models.
     * Creates the directory with a README if it does not exist yet.
     *
     * @return number of models successfully loaded
     */
    public int reload(MinecraftServer server) {
        // Clearing first drops models whose folders were removed since the last reload, and leaves
        // the map empty if the directory then cannot be read.
        models.clear();
        Path modelsDir = server.method_27050(class_5218.field_24188).resolve(MODELS_DIR);

        // A missing directory is created with a README and the scan is skipped, since a new folder
        // holds no models; if creation fails the error is logged and 0 is still returned.
        if (!Files.exists(modelsDir)) {
            try {
                Files.createDirectories(modelsDir);
                CustomDynamicNpc.LOGGER.info("[DNPC Models] Created models directory: {}", modelsDir);
                createExampleReadme(modelsDir);
            } catch (IOException e) {
                CustomDynamicNpc.LOGGER.error("[DNPC Models] Failed to create models directory!", e);
            }
            return 0;
        }

        int loaded = 0;
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(modelsDir)) {
            for (Path entry : stream) {
                // Plain files such as README.md are skipped; only subfolders become models.
                if (Files.isDirectory(entry)) {
                    // Two folders whose names differ only in case give one id: the later one in
                    // directory order replaces the earlier, yet loaded counts both.
                    String modelId = entry.getFileName().toString().toLowerCase();
                    try {
                        // A null result means the folder had no model.geo.json and is skipped
                        // without an error; read failures reach the catch below, which logs only
                        // the message and goes on to the next folder.
                        BlockbenchModelData data = loadModel(modelId, entry);
                        if (data != null) {
                            models.put(modelId, data);
                            loaded++;
                            // getGeoJson is never null here, because loadModel only builds data
                            // after reading the geometry file.
                            CustomDynamicNpc.LOGGER.info("[DNPC Models] Loaded model: {} (geo={}bytes, tex={}bytes, anim={})",
                                modelId,
                                data.getGeoJson().length,
                                data.getTextureBytes() != null ? data.getTextureBytes().length : 0,
                                data.getAnimJson() != null ? data.getAnimJson().length + "bytes" : "none");
                        }
                    } catch (Exception e) {
                        CustomDynamicNpc.LOGGER.error("[DNPC Models] Failed to load model '{}': {}", modelId, e.getMessage());
                    }
                }
            }
        } catch (IOException e) {
            CustomDynamicNpc.LOGGER.error("[DNPC Models] Error reading models directory!", e);
        }

        CustomDynamicNpc.LOGGER.info("[DNPC Models] Loaded {} Blockbench models from {}", loaded, modelsDir);
        return loaded;
    }

    /**
     * Load a single Blockbench model from a folder.
     * Requires at minimum model.geo.json.
     */
    private BlockbenchModelData loadModel(String modelId, Path folder) throws IOException {
        // Only the geometry is required; checking it first avoids reading the texture or
        // animations of a folder that will be skipped anyway.
        Path geoFile = folder.resolve("model.geo.json");
        if (!Files.exists(geoFile)) {
            CustomDynamicNpc.LOGGER.warn("[DNPC Models] Model '{}' missing model.geo.json, skipping", modelId);
            return null;
        }
        byte[] geoJson = Files.readAllBytes(geoFile);

        // Texture is optional
        Path texFile = folder.resolve("texture.png");
        // The texture stays null when the file is absent, which hasTexture reports as false.
        byte[] textureBytes = null;
        if (Files.exists(texFile)) {
            textureBytes = Files.readAllBytes(texFile);
        } else {
            CustomDynamicNpc.LOGGER.warn("[DNPC Models] Model '{}' missing texture.png", modelId);
        }

        // Animations are optional
        Path animFile = folder.resolve("animations.json");
        // No warning is logged for missing animations, since most models have none; hasAnimation
        // reports the null.
        byte[] animJson = null;
        if (Files.exists(animFile)) {
            animJson = Files.readAllBytes(animFile);
        }

        return new BlockbenchModelData(modelId, geoJson, textureBytes, animJson);
    }

    private void createExampleReadme(Path modelsDir) {
        try {
            String readme = "# DNPC Blockbench Models\n\n" +
                "Place your Blockbench models here. Each model goes in its own folder:\n\n" +
                "dnpc_models/\n" +
                "  merchant/\n" +
                "    model.geo.json     <- Blockbench geometry (required)\n" +
                "    texture.png        <- Model texture (required)\n" +
                "    animations.json    <- Blockbench animations (optional)\n" +
                "  guard/\n" +
                "    model.geo.json\n" +
                "    texture.png\n" +
                "    animations.json\n\n" +
                "## How to export from Blockbench:\n" +
                "1. Open your model in Blockbench\n" +
                "2. File > Export > Export Bedrock Geometry\n" +
                "3. Save as model.geo.json\n" +
                "4. Export texture as texture.png\n" +
                "5. File > Export > Export Animations (if any)\n" +
                "6. Save as animations.json\n\n" +
                "## In-game commands:\n" +
                "/dnpc models list          - See available models\n" +
                "/dnpc models reload        - Reload after adding new models\n" +
                "/dnpc model <npcName> <modelId>  - Assign model to NPC\n";
            // A failed write is ignored and does not change what reload returns.
            Files.writeString(modelsDir.resolve("README.md"), readme);
        } catch (IOException ignored) {}
    }

    // ======== Accessors ========

    public boolean hasModel(String modelId) {
        return models.containsKey(modelId.toLowerCase());
    }

    public BlockbenchModelData getModel(String modelId) {
        return models.get(modelId.toLowerCase());
    }

    public boolean hasTexture(String modelId) {
        BlockbenchModelData data = models.get(modelId.toLowerCase());
        return data != null && data.getTextureBytes() != null;
    }

    public boolean hasAnimation(String modelId) {
        BlockbenchModelData data = models.get(modelId.toLowerCase());
        return data != null && data.getAnimJson() != null;
    }

    public Collection<String> getAvailableModelIds() {
        // A read-only view of the live key set, so it follows later reloads and deletes.
        return Collections.unmodifiableSet(models.keySet());
    }

    public int getModelCount() {
        return models.size();
    }

    /**
     * Delete a model's files and remove it from cache.
     */
    public boolean deleteModel(MinecraftServer server, String modelId) {
        modelId = modelId.toLowerCase();
        // A folder added since the last reload returns false until reload has loaded it.
        if (!models.containsKey(modelId)) return false;

        // If no folder matches in the loop below, this lower-cased path is kept and checked for
        // existence.
        Path modelDir = server.method_27050(class_5218.field_24188).resolve(MODELS_DIR).resolve(modelId);
        try {
            // The folder the id was read from, whose name may not be in lower case
            try (DirectoryStream<Path> folders = Files.newDirectoryStream(modelDir.getParent())) {
                for (Path folder : folders) {
                    // For example, the id "guard" picks up a folder named "Guard", so its files
                    // are the ones deleted.
                    if (folder.getFileName().toString().toLowerCase().equals(modelId)) modelDir = folder;
                }
            }
            if (Files.exists(modelDir)) {
                // Only entries directly inside the folder are deleted; a non-empty subfolder makes
                // deleteIfExists throw an IOException, so the method returns false and the model
                // stays in the map.
                try (DirectoryStream<Path> stream = Files.newDirectoryStream(modelDir)) {
                    for (Path file : stream) {
                        Files.deleteIfExists(file);
                    }
                }
                Files.deleteIfExists(modelDir);
            }
            // The entry is removed even when no folder was found on disk, so the id counts as
            // deleted.
            models.remove(modelId);
            CustomDynamicNpc.LOGGER.info("[DNPC Models] Deleted model: {}", modelId);
            return true;
        } catch (IOException e) {
            CustomDynamicNpc.LOGGER.error("[DNPC Models] Failed to delete model '{}'", modelId, e);
            return false;
        }
    }
}
