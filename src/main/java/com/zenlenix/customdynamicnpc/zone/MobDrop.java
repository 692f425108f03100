/*
 * Holds one drop entry, an item id with a count range and a chance, keeps those values in bounds
 * as they are set, rolls a count, and converts to and from an NBT tag.
 */
package com.zenlenix.customdynamicnpc.zone;

import java.util.Random;

import net.minecraft.class_2487;

/**
 * A single drop entry for a mob zone.
 * Defines what item, how many (min-max), and the drop chance (0.0-1.0).
 */
public class MobDrop {

    private String itemId;   // registry name e.g. "minecraft:diamond"
    private int minCount;
    private int maxCount;
    private float chance;    // 0.0 to 1.0

    public MobDrop(String itemId, int minCount, int maxCount, float chance) {
        this.itemId = itemId;
        // The clamps give a min of at least 1 and a max of at least min, so (0, -3) becomes min 1
        // and max 1.
        this.minCount = Math.max(1, minCount);
        this.maxCount = Math.max(this.minCount, maxCount);
        this.chance = Math.max(0f, Math.min(1f, chance));
    }

    public String getItemId() { return itemId; }
    public void setItemId(String itemId) { this.itemId = itemId; }
    public int getMinCount() { return minCount; }
    public void setMinCount(int minCount) { this.minCount = Math.max(1, minCount); }
    public int getMaxCount() { return maxCount; }
    public void setMaxCount(int maxCount) { this.maxCount = Math.max(minCount, maxCount); }
    public float getChance() { return chance; }
    public void setChance(float chance) { this.chance = Math.max(0f, Math.min(1f, chance)); }

    /** Roll a random count between min and max. */
    public int rollCount(Random rand) {
        // The setters check min and max only against each other's current value, so min can end up
        // above max, and this returns min then. Otherwise the +1 makes max reachable: min 2 and
        // max 4 draw nextInt(3), which gives 2 to 4.
        if (minCount >= maxCount) return minCount;
        return minCount + rand.nextInt(maxCount - minCount + 1);
    }

    // ─── NBT serialization ────────────────────────────────────────────────────

    public class_2487 toNbt() {
        class_2487 tag = new class_2487();
        tag.method_10582("ItemId", itemId);
        tag.method_10569("MinCount", minCount);
        tag.method_10569("MaxCount", maxCount);
        tag.method_10548("Chance", chance);
        return tag;
    }

    public static MobDrop fromNbt(class_2487 tag) {
        // Loading goes through the constructor, so the clamps apply again.
        return new MobDrop(
            tag.method_10558("ItemId"),
            tag.method_10550("MinCount"),
            tag.method_10550("MaxCount"),
            tag.method_10583("Chance")
        );
    }
}
