/*
 * Describes one spawn zone: an axis-aligned box given by two corners in any order, a dimension
 * name, spawn timing and cap settings, and lists of variants and drops. The box getters normalize
 * the corners to min and max, and random positions and containment tests build on them.
 * Configuration round-trips through an NBT tag. The tick counter and the list of active mob UUIDs
 * are runtime state, left out of the tag and changed in place through their getters.
 */
package com.zenlenix.customdynamicnpc.zone;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;

/**
 * Represents a defined mob spawn zone in the world.
 * Contains bounding box (pos1, pos2), dimension, spawn config, variants, and drops.
 */
public class MobZone {

    private final String id;
    private class_2338 pos1;
    private class_2338 pos2;
    private String dimension;       // e.g. "minecraft:overworld"
    private int spawnDelayTicks;    // ticks between each spawn attempt (200 = 10s)
    private int maxAliveMobs;       // max mobs alive in this zone at once
    private boolean enabled;

    private final List<MobVariant> variants;
    private final List<MobDrop> drops;

    // Runtime state (not persisted)
    private int tickCounter = 0;
    /**
     * This list is runtime-only and starts empty on every new or loaded zone, so mobs spawned
     * before a load are not listed here.
     */
    private final List<UUID> activeMobIds = new ArrayList<>();

    public MobZone(String id) {
        this.id = id;
        // Both corners start at the same position, so a new zone is a one-block box until they are
        // set.
        this.pos1 = class_2338.field_10980;
        this.pos2 = class_2338.field_10980;
        this.dimension = "minecraft:overworld";
        this.spawnDelayTicks = 200;     // 10 seconds default
        this.maxAliveMobs = 5;
        this.enabled = true;
        this.variants = new ArrayList<>();
        this.drops = new ArrayList<>();
    }

    // ─── Getters / Setters ────────────────────────────────────────────────────

    public String getId() { return id; }
    public class_2338 getPos1() { return pos1; }
    public void setPos1(class_2338 pos1) { this.pos1 = pos1; }
    public class_2338 getPos2() { return pos2; }
    public void setPos2(class_2338 pos2) { this.pos2 = pos2; }
    public String getDimension() { return dimension; }
    public void setDimension(String dimension) { this.dimension = dimension; }
    public int getSpawnDelayTicks() { return spawnDelayTicks; }
    /**
     * The setters clamp the delay to at least 20 ticks and the cap to at least 1, but fromNbt
     * assigns those fields directly, so stored values load unclamped.
     */
    public void setSpawnDelayTicks(int spawnDelayTicks) { this.spawnDelayTicks = Math.max(20, spawnDelayTicks); }
    public int getMaxAliveMobs() { return maxAliveMobs; }
    public void setMaxAliveMobs(int maxAliveMobs) { this.maxAliveMobs = Math.max(1, maxAliveMobs); }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    /**
     * These return the live lists, not copies. Callers add and remove entries through them, and
     * the changes show up in the next toNbt.
     */
    public List<MobVariant> getVariants() { return variants; }
    public List<MobDrop> getDrops() { return drops; }
    public int getTickCounter() { return tickCounter; }
    public void setTickCounter(int tickCounter) { this.tickCounter = tickCounter; }
    public void incrementTick() { this.tickCounter++; }
    public void resetTick() { this.tickCounter = 0; }
    public List<UUID> getActiveMobIds() { return activeMobIds; }

    // ─── Bounding box ─────────────────────────────────────────────────────────

    public int getMinX() { return Math.min(pos1.method_10263(), pos2.method_10263()); }
    /**
     * Corner order does not matter for these six getters: pos1 x 10 and pos2 x 4 give a min of 4
     * and a max of 10.
     */
    public int getMaxX() { return Math.max(pos1.method_10263(), pos2.method_10263()); }
    public int getMinY() { return Math.min(pos1.method_10264(), pos2.method_10264()); }
    public int getMaxY() { return Math.max(pos1.method_10264(), pos2.method_10264()); }
    public int getMinZ() { return Math.min(pos1.method_10260(), pos2.method_10260()); }
    public int getMaxZ() { return Math.max(pos1.method_10260(), pos2.method_10260()); }

    /**
     * Get a random position within the bounding box.
     */
    public class_2338 randomPosInZone(Random rand) {
        // The bounds are inclusive. For x from 4 to 10 the span is 7, and nextInt(7) gives 0 to 6,
        // so x is 4 to 10. Since max is never below min, the span is at least 1.
        int x = getMinX() + rand.nextInt(Math.max(1, getMaxX() - getMinX() + 1));
        int z = getMinZ() + rand.nextInt(Math.max(1, getMaxZ() - getMinZ() + 1));
        // Random Y within the box; the caller searches down for ground
        int y = getMinY() + rand.nextInt(Math.max(1, getMaxY() - getMinY() + 1));
        return new class_2338(x, y, z);
    }

    /**
     * Check if a position is within the zone bounds.
     */
    public boolean contains(class_2338 pos) {
        // Every face is inclusive, matching randomPosInZone, so any position it returns passes
        // this test.
        return pos.method_10263() >= getMinX() && pos.method_10263() <= getMaxX()
            && pos.method_10264() >= getMinY() && pos.method_10264() <= getMaxY()
            && pos.method_10260() >= getMinZ() && pos.method_10260() <= getMaxZ();
    }

    /**
     * Pick a random variant from the list. Returns null if no variants defined.
     */
    public MobVariant randomVariant(Random rand) {
        // Each variant is equally likely, with no weighting.
        if (variants.isEmpty()) return null;
        return variants.get(rand.nextInt(variants.size()));
    }

    // ─── NBT serialization ────────────────────────────────────────────────────

    public class_2487 toNbt() {
        class_2487 tag = new class_2487();
        tag.method_10582("Id", id);
        // The corners are kept as six separate ints and read back by the same keys.
        tag.method_10569("Pos1X", pos1.method_10263());
        tag.method_10569("Pos1Y", pos1.method_10264());
        tag.method_10569("Pos1Z", pos1.method_10260());
        tag.method_10569("Pos2X", pos2.method_10263());
        tag.method_10569("Pos2Y", pos2.method_10264());
        tag.method_10569("Pos2Z", pos2.method_10260());
        tag.method_10582("Dimension", dimension);
        tag.method_10569("SpawnDelay", spawnDelayTicks);
        tag.method_10569("MaxAlive", maxAliveMobs);
        tag.method_10556("Enabled", enabled);

        class_2499 variantList = new class_2499();
        for (MobVariant v : variants) {
            variantList.add(v.toNbt());
        }
        tag.method_10566("Variants", variantList);

        class_2499 dropList = new class_2499();
        for (MobDrop d : drops) {
            dropList.add(d.toNbt());
        }
        tag.method_10566("Drops", dropList);

        return tag;
    }

    public static MobZone fromNbt(class_2487 tag) {
        // The constructor supplies empty variant and drop lists, which the loops below fill in
        // saved order. Runtime state stays at zero and empty.
        MobZone zone = new MobZone(tag.method_10558("Id"));
        zone.pos1 = new class_2338(tag.method_10550("Pos1X"), tag.method_10550("Pos1Y"), tag.method_10550("Pos1Z"));
        zone.pos2 = new class_2338(tag.method_10550("Pos2X"), tag.method_10550("Pos2Y"), tag.method_10550("Pos2Z"));
        zone.dimension = tag.method_10558("Dimension");
        zone.spawnDelayTicks = tag.method_10550("SpawnDelay");
        zone.maxAliveMobs = tag.method_10550("MaxAlive");
        zone.enabled = tag.method_10577("Enabled");

        // Each list entry is rebuilt by its own class's fromNbt, so its defaults and clamps apply
        // on load.
        class_2499 variantList = tag.method_10554("Variants", 10);
        for (int i = 0; i < variantList.size(); i++) {
            zone.variants.add(MobVariant.fromNbt(variantList.method_10602(i)));
        }

        class_2499 dropList = tag.method_10554("Drops", 10);
        for (int i = 0; i < dropList.size(); i++) {
            zone.drops.add(MobDrop.fromNbt(dropList.method_10602(i)));
        }

        return zone;
    }
}
