package com.zenlenix.customdynamicnpc.client.cache;

import com.zenlenix.customdynamicnpc.CustomDynamicNpc;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Client-side cache for NPC assets (models, textures, animations, GUI elements).
 * 
 * Implements LRU eviction bounded by entry count and total size (64MB).
 */
@Environment(EnvType.CLIENT)
public class NpcModelCache {

    private static final NpcModelCache INSTANCE = new NpcModelCache();
    private static final int MAX_ENTRIES = 128;
    /**
     * Long literal built from int math: 64 * 1024 * 1024 = 67,108,864, which still fits in an int.
     */
    private static final long MAX_TOTAL_BYTES = 64 * 1024 * 1024; // 64MB
    
    /**
     * Access-order mode (third argument true) makes get and put move a key to the tail, so the
     * eldest entry is the least recently used.
     */
    private final Map<String, CacheEntry> cache = new LinkedHashMap<String, CacheEntry>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheEntry> eldest) {
            // Called once per put of a new key, so at most one entry goes here; put evicts the rest.
            boolean shouldRemove = size() > MAX_ENTRIES || totalBytes > MAX_TOTAL_BYTES;
            if (shouldRemove) {
                // The evicted size is subtracted here because the map removes the entry itself
                // after true is returned.
                totalBytes -= eldest.getValue().data.length;
                CustomDynamicNpc.LOGGER.debug("[NpcCache] Evicted: {} ({} bytes)", 
                    eldest.getKey(), eldest.getValue().data.length);
            }
            return shouldRemove;
        }
    };
    
    private long totalBytes = 0;

    private NpcModelCache() {}

    /** Returns the singleton cache instance. */
    public static NpcModelCache getInstance() {
        return INSTANCE;
    }

    /**
     * Caches a piece of data under the given key.
     * If the key already exists, updates its entry.
     * 
     * @param key Cache key
     * @param data Raw bytes to cache
     * @param type Asset type for logging
     */
    public void put(String key, byte[] data, CacheType type) {
        CacheEntry existing = cache.get(key);
        if (existing != null) {
            // The old size is subtracted before put so that replacing a key does not count its
            // bytes twice.
            totalBytes -= existing.data.length;
        }
        
        CacheEntry entry = new CacheEntry(data, type, System.currentTimeMillis());
        totalBytes += data.length;
        cache.put(key, entry);
        // Least recently used entries go until the total is within the cap.
        for (Iterator<CacheEntry> it = cache.values().iterator(); totalBytes > MAX_TOTAL_BYTES && it.hasNext(); ) {
            totalBytes -= it.next().data.length;
            it.remove();
        }
        
        CustomDynamicNpc.LOGGER.debug("[NpcCache] Cached {}: {} ({} bytes, total: {})",
            type.name(), key, data.length, totalBytes);
    }

    /**
     * Retrieves cached data for the given key.
     * Updates the entry's access timestamp.
     * 
     * @param key Cache key
     * @return The cached bytes, or null if not found
     */
    public byte[] get(String key) {
        CacheEntry entry = cache.get(key);
        if (entry != null) {
            // Only a record; eviction order comes from the map's access order, not from this
            // timestamp.
            entry.lastAccess = System.currentTimeMillis(); // Record access time
            return entry.data;
        }
        return null;
    }

    /** Checks if the given key exists in the cache. */
    public boolean has(String key) {
        // containsKey does not change access order, so checking for a key does not protect it from
        // eviction.
        return cache.containsKey(key);
    }

    /** Removes an entry from the cache. */
    public void remove(String key) {
        CacheEntry removed = cache.remove(key);
        if (removed != null) {
            totalBytes -= removed.data.length;
        }
    }

    /** Clears all cached data. */
    public void clear() {
        cache.clear();
        totalBytes = 0;
        CustomDynamicNpc.LOGGER.info("[NpcCache] Cache cleared.");
    }

    /** Returns current statistics for debugging. */
    public String getStats() {
        return String.format("Entries: %d, Size: %.2f MB / %.2f MB",
            cache.size(),
            totalBytes / (1024.0 * 1024.0),
            MAX_TOTAL_BYTES / (1024.0 * 1024.0));
    }

    // ==================== SUPPORTING TYPES ====================

    public enum CacheType {
        MODEL, TEXTURE, ANIMATION, GUI_ASSET, OTHER
    }

    private static class CacheEntry {
        final byte[] data;
        final CacheType type;
        long lastAccess;

        CacheEntry(byte[] data, CacheType type, long lastAccess) {
            this.data = data;
            this.type = type;
            this.lastAccess = lastAccess;
        }
    }
}
