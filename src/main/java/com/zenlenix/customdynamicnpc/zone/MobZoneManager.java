/*
 * Keeps every zone in one shared instance, keyed by id, and drives spawning through repeated calls
 * to tick. For each enabled zone a tick drops tracked mobs that are gone and counts ticks only
 * while a player is within 64 blocks of the zone's center. Once the spawn delay is reached, it
 * places one mob of a random variant on ground found in the box. Zones are saved to one NBT file
 * periodically, on shutdown and on request, and load replaces the map from that file. Removal,
 * shutdown and reload first despawn the tracked mobs.
 */
package com.zenlenix.customdynamicnpc.zone;

import com.zenlenix.customdynamicnpc.CustomDynamicNpc;
import com.zenlenix.customdynamicnpc.entity.HostileMobEntity;
import com.zenlenix.customdynamicnpc.entity.ModEntities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2507;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Singleton manager for all mob zones. Handles:
 * - Zone CRUD (create, delete, query)
 * - Tick-based spawning
 * - Persistence (save/load to .dat)
 * - Living-mob tracking per zone
 */
public class MobZoneManager {

    private static final MobZoneManager INSTANCE = new MobZoneManager();
    private static final String SAVE_FILE = "customdynamicnpc_zones.dat";

    private final Map<String, MobZone> zones = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private int autoSaveTicks = 0;

    private MobZoneManager() {}

    public static MobZoneManager getInstance() {
        return INSTANCE;
    }

    // ─── Zone CRUD ────────────────────────────────────────────────────────────

    public MobZone createZone(String id) {
        MobZone zone = new MobZone(id);
        // put replaces any zone with the same id, and the replaced zone's tracked mobs stay in the
        // world untouched.
        zones.put(id, zone);
        return zone;
    }

    public MobZone getZone(String id) {
        return zones.get(id);
    }

    public boolean removeZone(String id, MinecraftServer server) {
        MobZone zone = zones.remove(id);
        if (zone == null) return false;
        // Despawn all mobs belonging to this zone
        despawnZoneMobs(zone, server);
        return true;
    }

    public Collection<MobZone> getAllZones() {
        return Collections.unmodifiableCollection(zones.values());
    }

    // ─── Spawn Tick ───────────────────────────────────────────────────────────

    /**
     * Ticks every enabled zone and auto-saves periodically.
     */
    public void tick(MinecraftServer server) {
        for (MobZone zone : zones.values()) {
            if (!zone.isEnabled()) continue;
            tickZone(zone, server);
        }

        // Auto-save every 5 minutes (6000 ticks)
        autoSaveTicks++;
        // This counts calls to tick, not time: the 6000th call saves and restarts the count, and
        // disabled zones do not affect it.
        if (autoSaveTicks >= 6000) {
            autoSaveTicks = 0;
            save(server);
        }
    }

    private void tickZone(MobZone zone, MinecraftServer server) {
        // Find the world for this zone
        class_3218 world = findWorld(server, zone.getDimension());
        // findWorld falls back rather than return null for an unknown dimension, so a mistyped
        // dimension makes the zone spawn in the fallback world.
        if (world == null) return;

        // Clean up dead mobs from tracking list
        zone.getActiveMobIds().removeIf(uuid -> {
            // Cleanup runs on every tick, before the player check, so the alive count stays
            // current while nobody is near.
            class_1297 e = world.method_14190(uuid);
            return e == null || e.method_31481() || !e.method_5805();
        });

        // Check if any player is nearby (within 64 blocks of zone center)
        boolean playerNearby = false;
        // Integer division rounds toward zero: a box from 0 to 9 has center 4, and one from -9 to
        // 0 has center -4.
        class_2338 center = new class_2338(
            (zone.getMinX() + zone.getMaxX()) / 2,
            (zone.getMinY() + zone.getMaxY()) / 2,
            (zone.getMinZ() + zone.getMaxZ()) / 2
        );
        for (class_3222 player : world.method_18456()) {
            if (player.method_24515().method_10262(center) < 64 * 64) {
                playerNearby = true;
                break;
            }
        }

        if (!playerNearby) return; // Don't tick if no player is near

        // The counter advances only on ticks with a player near, so a 200-tick delay means 200
        // such ticks.
        zone.incrementTick();

        if (zone.getTickCounter() < zone.getSpawnDelayTicks()) return;
        // The counter resets before the cap and variant checks, so a blocked attempt still waits a
        // full delay before the next one.
        zone.resetTick();

        // Check if we should spawn
        if (zone.getActiveMobIds().size() >= zone.getMaxAliveMobs()) return;
        if (zone.getVariants().isEmpty()) return;

        // Spawn a mob
        spawnMob(zone, world);
    }

    private void spawnMob(MobZone zone, class_3218 world) {
        // Pick random variant
        MobVariant variant = zone.randomVariant(random);
        if (variant == null) return;

        // Find a valid spawn position (on solid ground within zone bounds)
        class_2338 spawnPos = findSpawnPos(zone, world);
        if (spawnPos == null) return;

        // Create the entity
        HostileMobEntity mob = new HostileMobEntity(ModEntities.HOSTILE_MOB, world);
        // The mob is placed at the block center horizontally, at the feet block's y, with a random
        // yaw and zero pitch.
        mob.method_5808(
            spawnPos.method_10263() + 0.5, spawnPos.method_10264(), spawnPos.method_10260() + 0.5,
            random.nextFloat() * 360f, 0f
        );

        // Apply variant stats + appearance
        mob.applyVariant(variant.getName(), variant.getDamage(), variant.getSpeed(), variant.getHealth(),
            variant.getTrackingRange(),
            variant.getSkinId(), variant.getModelId(),
            variant.getHitboxWidth(), variant.getHitboxHeight(),
            variant.getWalkAnim(), variant.getAttackAnim());

        // Apply drops
        mob.setDrops(zone.getDrops());
        mob.setZoneId(zone.getId());

        // Add to world
        world.method_8649(mob);
        // The UUID is recorded right after adding, and the cap, the cleanup and despawnZoneMobs
        // all work from it.
        zone.getActiveMobIds().add(mob.method_5667());

        CustomDynamicNpc.LOGGER.debug("[MobZone] Spawned '{}' in zone '{}' at [{},{},{}]",
            variant.getName(), zone.getId(),
            spawnPos.method_10263(), spawnPos.method_10264(), spawnPos.method_10260());
    }

    /**
     * Find a valid spawn position: solid block below, 2 air blocks above, within zone.
     */
    private class_2338 findSpawnPos(MobZone zone, class_3218 world) {
        // Try up to 10 random positions
        for (int attempt = 0; attempt < 10; attempt++) {
            // Up to 10 random columns are tried, and each scans down from the candidate for dy 0
            // to 5, stopping early below the box. With candidate y 70 and min Y 67, grounds 70,
            // 69, 68 and 67 are checked, then 66 breaks.
            class_2338 candidate = zone.randomPosInZone(random);
            // Search down from the candidate position
            for (int dy = 0; dy <= 5; dy++) {
                class_2338 ground = candidate.method_10087(dy);
                if (ground.method_10264() < zone.getMinY()) break;
                class_2338 feet = ground.method_10084();
                class_2338 head = feet.method_10084();

                if (world.method_8320(ground).method_26216(world, ground)
                    && world.method_8320(feet).method_26215()
                    && world.method_8320(head).method_26215()) {
                    // The returned position is the air block above the ground, so with ground at
                    // the top layer the feet and head lie above getMaxY.
                    return feet;
                }
            }
        }
        return null;
    }

    // ─── Despawn ──────────────────────────────────────────────────────────────

    private void despawnZoneMobs(MobZone zone, MinecraftServer server) {
        // Every world is searched because the zone's own world is not looked up here.
        for (class_3218 world : server.method_3738()) {
            for (UUID uuid : zone.getActiveMobIds()) {
                class_1297 e = world.method_14190(uuid);
                if (e != null && !e.method_31481()) {
                    e.method_31472();
                }
            }
        }
        zone.getActiveMobIds().clear();
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    private class_3218 findWorld(MinecraftServer server, String dimension) {
        for (class_3218 world : server.method_3738()) {
            if (world.method_27983().method_29177().toString().equals(dimension)) {
                return world;
            }
        }
        // Fallback to overworld
        return server.method_30002();
    }

    // ─── Persistence ──────────────────────────────────────────────────────────

    public void save(MinecraftServer server) {
        // Files.newOutputStream creates or truncates the file, so each save fully rewrites it with
        // the current zones. Errors are logged and not rethrown.
        Path savePath = server.method_27050(class_5218.field_24188).resolve(SAVE_FILE);
        class_2487 root = new class_2487();
        class_2499 zoneList = new class_2499();

        for (MobZone zone : zones.values()) {
            zoneList.add(zone.toNbt());
        }
        root.method_10566("Zones", zoneList);
        // The version number is written, but load does not read it.
        root.method_10569("Version", 1);

        try (OutputStream os = Files.newOutputStream(savePath);
             DataOutputStream dos = new DataOutputStream(os)) {
            class_2507.method_10634(root, dos);
            CustomDynamicNpc.LOGGER.info("[MobZone] Saved {} zones to disk.", zones.size());
        } catch (IOException e) {
            CustomDynamicNpc.LOGGER.error("[MobZone] Failed to save zone data!", e);
        }
    }

    public void load(MinecraftServer server) {
        Path savePath = server.method_27050(class_5218.field_24188).resolve(SAVE_FILE);
        if (!Files.exists(savePath)) {
            CustomDynamicNpc.LOGGER.info("[MobZone] No saved zone data found.");
            return;
        }

        try (InputStream is = Files.newInputStream(savePath);
             DataInputStream dis = new DataInputStream(is)) {
            class_2487 root = class_2507.method_10629(dis);
            class_2499 zoneList = root.method_10554("Zones", 10);

            // Clearing happens only after the root has been read, so a file that cannot be read
            // leaves the current zones in place. A duplicate id in the file keeps its last entry.
            zones.clear();
            for (int i = 0; i < zoneList.size(); i++) {
                MobZone zone = MobZone.fromNbt(zoneList.method_10602(i));
                zones.put(zone.getId(), zone);
            }
            CustomDynamicNpc.LOGGER.info("[MobZone] Loaded {} zones from disk.", zones.size());
        } catch (IOException e) {
            CustomDynamicNpc.LOGGER.error("[MobZone] Failed to load zone data!", e);
        }
    }

    /**
     * Save, then despawn all managed mobs and clear the zones.
     */
    public void shutdown(MinecraftServer server) {
        // Saving must come first, because after the clear below there would be nothing to write.
        save(server);
        for (MobZone zone : zones.values()) {
            despawnZoneMobs(zone, server);
        }
        zones.clear();
    }

    /**
     * Full reload — despawn all zone mobs, clear data, reload from disk.
     */
    public void reload(MinecraftServer server) {
        // Mobs are despawned while their ids are still known. The loaded zones start with empty
        // tracking, so mobs left behind would no longer be counted or removed.
        for (MobZone zone : zones.values()) {
            despawnZoneMobs(zone, server);
        }
        zones.clear();
        load(server);
    }
}
