package com.zenlenix.customdynamicnpc.client.model;

import com.zenlenix.customdynamicnpc.CustomDynamicNpc;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Tracks which models of the server's manifest have not arrived yet, so renderers can draw a grey
 * placeholder for them meanwhile.
 */
@Environment(EnvType.CLIENT)
public class ClientModelSyncManager {

    private static final ClientModelSyncManager INSTANCE = new ClientModelSyncManager();
    private static final long TIMEOUT_MS = 30_000;

    // model id (lowercase) -> time it became pending
    private final Map<String, Long> pendingSince = new ConcurrentHashMap<>();
    // pending ids already reported as late, so the warning is logged once
    private final Set<String> reported = ConcurrentHashMap.newKeySet();

    private ClientModelSyncManager() {}

    public static ClientModelSyncManager getInstance() {
        return INSTANCE;
    }

    /**
     * The manifest replaces the pending set: ids not loaded yet become pending, ids the server no
     * longer lists stop being pending and their loaded models are dropped.
     */
    public void onManifestReceived(Collection<String> modelIds) {
        long now = System.currentTimeMillis();
        Map<String, Long> next = new HashMap<>();
        ClientModelManager models = ClientModelManager.getInstance();
        // Unlisted models are dropped first, so hasModel below sees only models the manifest still
        // lists.
        models.retainModels(modelIds);
        for (String id : modelIds) {
            // Loaded models are not pending. Ids differing only in case collapse onto one key.
            if (id == null || models.hasModel(id)) continue;
            String key = key(id);
            // An id that was already pending keeps its first time, so a re-sent manifest does not
            // restart its timeout.
            next.put(key, pendingSince.getOrDefault(key, now));
        }
        // The map is trimmed and filled in place rather than replaced, so an id that stays pending
        // never disappears for a reader on another thread.
        pendingSince.keySet().retainAll(next.keySet());
        pendingSince.putAll(next);
        // Marks are kept for ids that are still pending, so a re-sent manifest does not repeat a
        // warning.
        reported.retainAll(next.keySet());
        CustomDynamicNpc.LOGGER.debug("[Client] Model manifest: {} of {} models pending", next.size(), modelIds.size());
    }

    public void onModelReceived(String modelId) {
        if (modelId == null) return;
        String key = key(modelId);
        pendingSince.remove(key);
        reported.remove(key);
    }

    public boolean isPending(String modelId) {
        return modelId != null && pendingSince.containsKey(key(modelId));
    }

    /** Logs, once per model, models still missing {@link #TIMEOUT_MS} after the manifest listed them. */
    public void tick() {
        if (pendingSince.isEmpty()) return;
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Long> entry : pendingSince.entrySet()) {
            // reported.add returns false once an id is marked, so a late model is logged once
            // until it arrives or leaves the manifest. Example: pending since 0 and ticked at
            // 45000 logs "45s".
            if (now - entry.getValue() >= TIMEOUT_MS && reported.add(entry.getKey())) {
                CustomDynamicNpc.LOGGER.warn("[Client] Model '{}' still not received {}s after the manifest",
                        entry.getKey(), (now - entry.getValue()) / 1000);
            }
        }
    }

    private static String key(String id) {
        return id.toLowerCase(Locale.ROOT);
    }
}
