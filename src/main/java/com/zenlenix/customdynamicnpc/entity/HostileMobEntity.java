/*
 * Defines a configurable melee mob. Its name, skin, model, hitbox size and animation names sit in
 * keyed entries of field_6011, while zone id, tracking range and a drop list are plain fields.
 * applyVariant and setDrops configure it: applyVariant writes the keyed entries, overwrites four
 * base attribute values and passes the health value to method_6033. Each tick where field_9236 is
 * false, it clears its target once the target is farther than trackingRange. On a kill with
 * killedByPlayer set, each drop rolls on its own, and every setting, drops included, is written to
 * and read back from the save tag.
 */
package com.zenlenix.customdynamicnpc.entity;

import com.zenlenix.customdynamicnpc.zone.MobDrop;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

public class HostileMobEntity extends class_1314 {

    /**
     * Each of the seven keys is created for this class and given a default in method_5693. The
     * hitbox pair feeds method_18377 through method_5674.
     */
    private static final class_2940<String>  DATA_MOB_NAME     = class_2945.method_12791(HostileMobEntity.class, class_2943.field_13326);
    private static final class_2940<String>  DATA_SKIN_ID      = class_2945.method_12791(HostileMobEntity.class, class_2943.field_13326);
    private static final class_2940<String>  DATA_MODEL_ID     = class_2945.method_12791(HostileMobEntity.class, class_2943.field_13326);
    private static final class_2940<Float>   DATA_HITBOX_WIDTH  = class_2945.method_12791(HostileMobEntity.class, class_2943.field_13320);
    private static final class_2940<Float>   DATA_HITBOX_HEIGHT = class_2945.method_12791(HostileMobEntity.class, class_2943.field_13320);
    private static final class_2940<String>  DATA_WALK_ANIM    = class_2945.method_12791(HostileMobEntity.class, class_2943.field_13326);
    private static final class_2940<String>  DATA_ATTACK_ANIM  = class_2945.method_12791(HostileMobEntity.class, class_2943.field_13326);

    /**
     * Not among the keyed entries; kept here and carried through the save tag.
     */
    private String zoneId = "";
    /**
     * Squared before comparison in method_5773. Its default matches the 24.0 given to attribute
     * field_23717.
     */
    private double trackingRange = 24.0;

    /**
     * Replaced in full by setDrops and by loading. Each instance rolls with its own Random.
     */
    private final List<MobDrop> drops = new ArrayList<>();
    private final Random dropRandom = new Random();

    public HostileMobEntity(class_1299<? extends class_1314> type, class_1937 world) {
        super(type, world);
        this.field_6194 = 5;
    }

    public static class_5132.class_5133 createHostileAttributes() {
        // Defaults for each attribute. applyVariant later overwrites field_23716 from health,
        // field_23719 from speed, field_23721 from damage and field_23717 from trackRange. The two
        // entries set to 0.0 stay as set here.
        return class_1314.method_26828()
                .method_26868(class_5134.field_23716, 20.0)
                .method_26868(class_5134.field_23719, 0.3)
                .method_26868(class_5134.field_23721, 4.0)
                .method_26868(class_5134.field_23717, 24.0)
                .method_26868(class_5134.field_23724, 0.0)
                .method_26868(class_5134.field_23718, 0.0);
    }

    @Override
    protected void method_5693() {
        super.method_5693();
        // Every keyed entry gets a default before any load or applyVariant runs, so getters return
        // these values on an unconfigured mob. The 0.6 by 1.8 hitbox matches the size ModEntities
        // registers.
        this.field_6011.method_12784(DATA_MOB_NAME, "Hostile Mob");
        this.field_6011.method_12784(DATA_SKIN_ID, "default");
        this.field_6011.method_12784(DATA_MODEL_ID, "player");
        this.field_6011.method_12784(DATA_HITBOX_WIDTH, 0.6f);
        this.field_6011.method_12784(DATA_HITBOX_HEIGHT, 1.8f);
        this.field_6011.method_12784(DATA_WALK_ANIM, "none");
        this.field_6011.method_12784(DATA_ATTACK_ANIM, "none");
    }

    @Override
    public void method_5674(class_2940<?> key) {
        super.method_5674(key);
        // A change to either hitbox entry re-runs method_18382, so the new width or height from
        // method_18377 takes effect.
        if (DATA_HITBOX_WIDTH.equals(key) || DATA_HITBOX_HEIGHT.equals(key)) {
            this.method_18382();
        }
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        // Ignores pose: every pose gets the same width and height from the keyed entries, 0.6 by
        // 1.8 by default.
        float w = this.field_6011.method_12789(DATA_HITBOX_WIDTH);
        float h = this.field_6011.method_12789(DATA_HITBOX_HEIGHT);
        return class_4048.method_18384(w, h);
    }

    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(1, new class_1366(this, 1.0, true));
        this.field_6201.method_6277(2, new class_1394(this, 0.8));
        this.field_6201.method_6277(3, new class_1361(this, class_1657.class, 8.0f));
        this.field_6201.method_6277(4, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this));
        this.field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
    }

    public void applyVariant(String name, double damage, double speed, double health,
                             double trackRange, String skinId, String modelId,
                             float hitboxW, float hitboxH, String walkAnim, String attackAnim) {
        setMobName(name);
        // Loading applies the same colon rule, so a colon-containing skin id is replaced by
        // "default" on both paths.
        if (skinId != null && skinId.contains(":")) {
            setSkinId("default"); // "ns:path" 形式は弾く
        } else {
            setSkinId(skinId);
        }
        setModelId(modelId);
        // Each hitbox entry written here triggers method_5674, which refreshes the box.
        setHitboxSize(hitboxW, hitboxH);
        setWalkAnim(walkAnim != null ? walkAnim : "none");
        setAttackAnimType(attackAnim != null ? attackAnim : "none");
        // The same value goes to attribute field_23717 below, so the tick check and that attribute
        // start out equal.
        this.trackingRange = trackRange;

        // Each attribute is written only if the mob has it. method_6033 is inside the health
        // guard, so it is skipped when field_23716 is missing.
        if (this.method_5996(class_5134.field_23716) != null) {
            this.method_5996(class_5134.field_23716).method_6192(health);
            this.method_6033((float) health);
        }
        if (this.method_5996(class_5134.field_23721) != null) {
            this.method_5996(class_5134.field_23721).method_6192(damage);
        }
        if (this.method_5996(class_5134.field_23719) != null) {
            this.method_5996(class_5134.field_23719).method_6192(speed);
        }
        if (this.method_5996(class_5134.field_23717) != null) {
            this.method_5996(class_5134.field_23717).method_6192(trackRange);
        }
    }

    public void setDrops(List<MobDrop> zoneDrops) {
        drops.clear();
        drops.addAll(zoneDrops);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Checked only where field_9236 is false. Comparing squared values avoids a square root:
        // with range 24, a target 25 blocks away gives 625 > 576 and is cleared by passing null to
        // method_5980.
        if (!this.method_37908().field_9236 && this.method_5968() != null) {
            double dist = this.method_5858(this.method_5968());
            if (dist > trackingRange * trackingRange) {
                this.method_5980(null);
            }
        }
    }

    @Override
    protected void method_6099(class_1282 source, int looting, boolean killedByPlayer) {
        super.method_6099(source, looting, killedByPlayer);
        // The base call above runs for every death. Zone drops roll only when killedByPlayer is
        // true and field_9236 is false.
        if (!killedByPlayer || this.method_37908().field_9236) return;
        // Roll zone drops
        for (MobDrop drop : drops) {
            float roll = dropRandom.nextFloat();
            // Looting adds 0.01 per level, so a chance of 0.25 at looting 3 becomes 0.28. A roll
            // of 0.27 still passes because only rolls strictly above the chance are skipped, and a
            // chance of 1.0 or more always passes.
            float adjustedChance = drop.getChance() + looting * 0.01f;
            if (roll > adjustedChance) continue;
            int count = drop.rollCount(dropRandom);
            // An item id that is not a valid identifier string is skipped.
            class_2960 itemId = class_2960.method_12829(drop.getItemId());
            // If the registry lookup gives null, this drop is skipped like an unparseable id.
            class_1792 item = itemId == null ? null : class_7923.field_41178.method_10223(itemId);
            if (item == null) continue;
            class_1799 stack = new class_1799(item, count);
            // Each passing drop spawns its own item entity, raised 0.5 on the second coordinate.
            class_1542 itemEntity = new class_1542(this.method_37908(),
                    this.method_23317(), this.method_23318() + 0.5, this.method_23321(), stack);
            itemEntity.method_6988();
            this.method_37908().method_8649(itemEntity);
        }

    }

    @Override
    protected class_3414 method_6011(class_1282 source) {
        return class_3417.field_14940;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_14732;
    }

    @Override
    @Nullable
    protected class_3414 method_5994() {
        return null;
    }

    public boolean method_5974(double distSquared) { return false; }
    public boolean method_5947() { return true; }
    public String getMobName() { return this.field_6011.method_12789(DATA_MOB_NAME); }
    /**
     * Also sets method_5665 to the name as literal text and passes true to method_5880, keeping
     * them in step with DATA_MOB_NAME. Loading goes through here as well.
     */
    public void setMobName(String v) {
        this.field_6011.method_12778(DATA_MOB_NAME, v);
        this.method_5665(class_2561.method_43470(v));
        this.method_5880(true);
    }
    public String getSkinId() { return this.field_6011.method_12789(DATA_SKIN_ID); }
    public void setSkinId(String v) { this.field_6011.method_12778(DATA_SKIN_ID, v); }
    public String getModelId() { return this.field_6011.method_12789(DATA_MODEL_ID); }
    public void setModelId(String v) { this.field_6011.method_12778(DATA_MODEL_ID, v); }
    public float getHitboxWidth() { return this.field_6011.method_12789(DATA_HITBOX_WIDTH); }
    public float getHitboxHeight() { return this.field_6011.method_12789(DATA_HITBOX_HEIGHT); }
    /**
     * Writes width and height as two separate entries, and method_5674 reacts to each.
     */
    public void setHitboxSize(float w, float h) {
        this.field_6011.method_12778(DATA_HITBOX_WIDTH, w);
        this.field_6011.method_12778(DATA_HITBOX_HEIGHT, h);
    }
    public String getZoneId() { return zoneId; }
    public void setZoneId(String v) { zoneId = v; }

    public String getWalkAnim() { return this.field_6011.method_12789(DATA_WALK_ANIM); }
    public void setWalkAnim(String v) { this.field_6011.method_12778(DATA_WALK_ANIM, v); }
    public String getAttackAnimType() { return this.field_6011.method_12789(DATA_ATTACK_ANIM); }
    public void setAttackAnimType(String v) { this.field_6011.method_12778(DATA_ATTACK_ANIM, v); }

    @Override
    public void method_5652(class_2487 tag) {
        // These key names must match the ones read in method_5749. Drops are written in list order
        // through MobDrop.toNbt.
        super.method_5652(tag);
        tag.method_10582("MobName", getMobName());
        tag.method_10582("SkinId", getSkinId());
        tag.method_10582("ModelId", getModelId());
        tag.method_10548("HitboxW", getHitboxWidth());
        tag.method_10548("HitboxH", getHitboxHeight());
        tag.method_10582("ZoneId", zoneId);
        tag.method_10549("TrackingRange", trackingRange);
        tag.method_10582("WalkAnim", getWalkAnim());
        tag.method_10582("AttackAnim", getAttackAnimType());
        class_2499 dropList = new class_2499();
        for (MobDrop d : drops) dropList.add(d.toNbt());
        tag.method_10566("Drops", dropList);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // Each key is read only if present, so a missing key keeps the default or the earlier
        // value.
        if (tag.method_10545("MobName")) setMobName(tag.method_10558("MobName"));
        if (tag.method_10545("SkinId")) {
            String skin = tag.method_10558("SkinId");
            setSkinId(skin.contains(":") ? "default" : skin);
        }
        if (tag.method_10545("ModelId")) setModelId(tag.method_10558("ModelId"));
        // The hitbox is restored only when both keys exist; either one alone is ignored.
        if (tag.method_10545("HitboxW") && tag.method_10545("HitboxH"))
            setHitboxSize(tag.method_10583("HitboxW"), tag.method_10583("HitboxH"));
        if (tag.method_10545("ZoneId")) zoneId = tag.method_10558("ZoneId");
        if (tag.method_10545("TrackingRange")) trackingRange = tag.method_10574("TrackingRange");
        if (tag.method_10545("WalkAnim")) setWalkAnim(tag.method_10558("WalkAnim"));
        if (tag.method_10545("AttackAnim")) setAttackAnimType(tag.method_10558("AttackAnim"));
        if (tag.method_10545("Drops")) {
            // Clears first, so loading replaces the drops instead of adding to them, as setDrops
            // does.
            drops.clear();
            class_2499 dropList = tag.method_10554("Drops", 10);
            for (int i = 0; i < dropList.size(); i++)
                drops.add(MobDrop.fromNbt(dropList.method_10602(i)));
        }
    }
}
