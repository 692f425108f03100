/*
 * Stores one mob variant's combat stats, tracking range, appearance and animation names as plain
 * mutable fields that start at fixed defaults. The setters store values as given, with no
 * clamping. toNbt writes every field under its own key, and fromNbt rebuilds a variant from such a
 * tag. When one of the optional keys is absent, fromNbt fills that field with its default.
 */
package com.zenlenix.customdynamicnpc.zone;

import net.minecraft.class_2487;

/**
 * A mob variant within a zone. Each variant has unique stats AND appearance (skin, model, animations).
 * When a mob spawns, it randomly picks one variant from the zone's variant list.
 */
public class MobVariant {

    private String name;       // e.g. "Noob", "Leveled Up", "Golden B-Rank"
    private double damage;
    private double speed;
    private double health;

    // ── Behavior ───────────────────────────────────────────────────────────
    private double trackingRange; // entity tracking/aggro range

    // ── Appearance ──────────────────────────────────────────────────────────
    private String skinId;          // skin ID to render
    private String modelId;         // model ID to use (e.g. "player")
    private float hitboxWidth;      // collision box width (blocks)
    private float hitboxHeight;     // collision box height (blocks)

    // ── Animations ──────────────────────────────────────────────────────────
    private String walkAnim;        // walk animation name ("none" = none)
    /**
     * A walk or attack name of "none" means no animation, and it is also the value used when the
     * key is absent on load.
     */
    private String attackAnim;      // attack animation name ("none" = none)

    /**
     * Only the name is given. fromNbt repeats the other defaults as literal fallbacks, so a
     * changed default must be changed in both places to keep new and loaded variants alike.
     */
    public MobVariant(String name) {
        this.name = name;
        this.damage = 4.0;
        this.speed = 0.3;
        this.health = 20.0;
        this.trackingRange = 24.0;
        this.skinId = "default";
        this.modelId = "player";
        this.hitboxWidth = 0.6f;
        this.hitboxHeight = 1.8f;
        this.walkAnim = "none";
        this.attackAnim = "none";
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public double getDamage() { return damage; }
    public void setDamage(double damage) { this.damage = damage; }
    public double getSpeed() { return speed; }
    public void setSpeed(double speed) { this.speed = speed; }
    public double getHealth() { return health; }
    public void setHealth(double health) { this.health = health; }
    public double getTrackingRange() { return trackingRange; }
    public void setTrackingRange(double trackingRange) { this.trackingRange = trackingRange; }
    public String getSkinId() { return skinId; }
    public void setSkinId(String skinId) { this.skinId = skinId; }
    public String getModelId() { return modelId; }
    public void setModelId(String modelId) { this.modelId = modelId; }
    public float getHitboxWidth() { return hitboxWidth; }
    public void setHitboxWidth(float hitboxWidth) { this.hitboxWidth = hitboxWidth; }
    public float getHitboxHeight() { return hitboxHeight; }
    public void setHitboxHeight(float hitboxHeight) { this.hitboxHeight = hitboxHeight; }
    public String getWalkAnim() { return walkAnim; }
    public void setWalkAnim(String walkAnim) { this.walkAnim = walkAnim; }
    public String getAttackAnim() { return attackAnim; }
    public void setAttackAnim(String attackAnim) { this.attackAnim = attackAnim; }

    // ─── NBT serialization ────────────────────────────────────────────────────

    public class_2487 toNbt() {
        // The key names here must match the ones fromNbt reads. The hitbox keys are shortened to
        // HitboxW and HitboxH.
        class_2487 tag = new class_2487();
        tag.method_10582("Name", name);
        tag.method_10549("Damage", damage);
        tag.method_10549("Speed", speed);
        tag.method_10549("Health", health);
        tag.method_10549("TrackingRange", trackingRange);
        tag.method_10582("SkinId", skinId);
        tag.method_10582("ModelId", modelId);
        tag.method_10548("HitboxW", hitboxWidth);
        tag.method_10548("HitboxH", hitboxHeight);
        tag.method_10582("WalkAnim", walkAnim);
        tag.method_10582("AttackAnim", attackAnim);
        return tag;
    }

    public static MobVariant fromNbt(class_2487 tag) {
        // Damage, speed and health are read with no presence check, unlike the fields after them.
        MobVariant v = new MobVariant(tag.method_10558("Name"));
        v.damage = tag.method_10574("Damage");
        v.speed = tag.method_10574("Speed");
        v.health = tag.method_10574("Health");
        // Each later field is read only when method_10545 passes for its key, else the
        // constructor's default is used. A tag holding just the first four keys therefore still
        // yields a full variant, with tracking range 24.0, skin "default" and a hitbox of 0.6 by
        // 1.8.
        v.trackingRange = tag.method_10545("TrackingRange") ? tag.method_10574("TrackingRange") : 24.0;
        v.skinId = tag.method_10545("SkinId") ? tag.method_10558("SkinId") : "default";
        v.modelId = tag.method_10545("ModelId") ? tag.method_10558("ModelId") : "player";
        v.hitboxWidth = tag.method_10545("HitboxW") ? tag.method_10583("HitboxW") : 0.6f;
        v.hitboxHeight = tag.method_10545("HitboxH") ? tag.method_10583("HitboxH") : 1.8f;
        v.walkAnim = tag.method_10545("WalkAnim") ? tag.method_10558("WalkAnim") : "none";
        v.attackAnim = tag.method_10545("AttackAnim") ? tag.method_10558("AttackAnim") : "none";
        return v;
    }
}
