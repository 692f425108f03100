/*
 * Tests eviction in the shared NpcModelCache instance, clearing it before and after each test so
 * one test's entries don't count in another.
 */
package com.zenlenix.customdynamicnpc.client.cache;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlenix.customdynamicnpc.client.cache.NpcModelCache.CacheType;

import org.junit.jupiter.api.Test;

/** NpcModelCache: bounded to 128 entries and 64 MB, least recently used out first. */
class NpcModelCacheTest {
    @Test
    void leastRecentlyUsedEntryIsEvictedAndGetRefreshesIt() {
        NpcModelCache cache = NpcModelCache.getInstance();
        cache.clear();
        for (int i = 0; i < 128; i++) cache.put("m" + i, new byte[] {(byte) i}, CacheType.MODEL);
        // Reading m0 marks it as recently used, so the 129th put evicts m1 instead and the next
        // put evicts m2; the count limit applies across cache types.
        assertArrayEquals(new byte[] {0}, cache.get("m0"));
        cache.put("m128", new byte[1], CacheType.TEXTURE);
        assertTrue(cache.has("m0") && cache.has("m128"));
        assertFalse(cache.has("m1"));
        cache.put("m129", new byte[1], CacheType.TEXTURE);
        assertFalse(cache.has("m2"));
        assertTrue(cache.has("m0") && cache.has("m3"));
        cache.clear();
    }

    @Test
    void putEvictsUntilTheTotalIsWithin64Megabytes() {
        NpcModelCache cache = NpcModelCache.getInstance();
        cache.clear();
        cache.put("a", new byte[40 << 20], CacheType.MODEL);
        // Each array is 40 << 20 = 41,943,040 bytes, and together 80 MB exceed 64 MB, so a is
        // evicted and 40.00 MB remains.
        cache.put("b", new byte[40 << 20], CacheType.MODEL);
        assertFalse(cache.has("a"));
        assertTrue(cache.getStats().contains("Size: 40.00 MB"), cache.getStats());
        cache.clear();
    }
}
