/*
 * Defines an NPC whose name, state, skin, invulnerability, animation, model id, hitbox size and
 * model rotation live in nine synced data keys, each given a default in method_5693 and mostly
 * read or written through the getters and setters below. Several setters enforce rules: hitbox
 * clamping, rotation normalization and a model id fallback. method_5749 replays saved values
 * through those same setters, so loaded data gets the same treatment. Hitbox changes reach
 * method_5674, and method_18377 builds the size from them. Server-side main-hand interaction goes
 * to NpcManager; the wander flag, GUI layout tag and metadata tag are plain fields saved
 * alongside.
 */
package com.zenlenix.customdynamicnpc.entity;

import com.zenlenix.customdynamicnpc.npc.NpcManager;
import com.zenlenix.customdynamicnpc.npc.NpcState;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1266;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1315;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5425;

import org.jetbrains.annotations.Nullable;

/**
 * Configurable NPC entity with synced name, state, skin, animation, model and hitbox data.
 */
public class NpcEntity extends class_1314 {

    // Synced data
    private static final class_2940<String> DATA_NPC_NAME =
            class_2945.method_12791(NpcEntity.class, class_2943.field_13326);
    /**
     * The state is kept as the enum constant's name string, so getNpcState parses it back with
     * NpcState.fromString on every read.
     */
    private static final class_2940<String> DATA_NPC_STATE =
            class_2945.method_12791(NpcEntity.class, class_2943.field_13326);
    private static final class_2940<String> DATA_SKIN_ID =
            class_2945.method_12791(NpcEntity.class, class_2943.field_13326);
    /**
     * Defaults to true in method_5693, so a new NPC refuses every method_5643 call until
     * setNpcInvulnerable(false) is called.
     */
    private static final class_2940<Boolean> DATA_INVULNERABLE =
            class_2945.method_12791(NpcEntity.class, class_2943.field_13323);
    private static final class_2940<String> DATA_CURRENT_ANIM =
            class_2945.method_12791(NpcEntity.class, class_2943.field_13326);
    
    private static final class_2940<String> DATA_MODEL_ID =
            class_2945.method_12791(NpcEntity.class, class_2943.field_13326);
    /**
     * Width and height are stored already clamped by their setters, to 0.1–5.0 and 0.1–10.0, and
     * are the only inputs to method_18377.
     */
    private static final class_2940<Float> DATA_HITBOX_WIDTH =
            class_2945.method_12791(NpcEntity.class, class_2943.field_13320);
    private static final class_2940<Float> DATA_HITBOX_HEIGHT =
            class_2945.method_12791(NpcEntity.class, class_2943.field_13320);
    /**
     * Holds a value in [0, 360) once setModelRotation has normalized it; the default is 0.
     */
    private static final class_2940<Float> DATA_MODEL_ROTATION =
            class_2945.method_12791(NpcEntity.class, class_2943.field_13320);

    /**
     * Taken from the entity's own UUID at construction, and again after a save is loaded.
     */
    private UUID npcUuid;
    /**
     * Mirrors whether setCanWander last added or removed the class_1394 entry at priority 3; saved
     * as "CanWander".
     */
    private boolean canWander = false;
    /**
     * Both tags start empty and are written to the save only when non-empty; their setters replace
     * null with a new empty tag.
     */
    private class_2487 guiLayoutTag = new class_2487();
    private class_2487 customMetadata = new class_2487();

    public NpcEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
        this.npcUuid = this.method_5667();
        this.method_5971();
    }

    public static class_5132.class_5133 createNpcAttributes() {
        return class_1314.method_26828()
                .method_26868(class_5134.field_23716, 20.0)
                .method_26868(class_5134.field_23719, 0.25)
                .method_26868(class_5134.field_23717, 48.0)
                .method_26868(class_5134.field_23718, 1.0);
    }

    @Override
    protected void method_5693() {
        // super.method_5693 runs first so the inherited keys get their defaults before these nine;
        // each value here is what the getters return until a setter or method_5749 changes it.
        super.method_5693();
        this.field_6011.method_12784(DATA_NPC_NAME, "NPC");
        // Stores NpcState.IDLE by name, the same string form setNpcState writes.
        this.field_6011.method_12784(DATA_NPC_STATE, NpcState.IDLE.name());
        this.field_6011.method_12784(DATA_SKIN_ID, "default");
        this.field_6011.method_12784(DATA_INVULNERABLE, true);
        this.field_6011.method_12784(DATA_CURRENT_ANIM, "idle");
        this.field_6011.method_12784(DATA_MODEL_ID, "player");
        this.field_6011.method_12784(DATA_HITBOX_WIDTH, 0.6f);
        this.field_6011.method_12784(DATA_HITBOX_HEIGHT, 1.8f);
        this.field_6011.method_12784(DATA_MODEL_ROTATION, 0.0f);
    }

    @Override
    public void method_5674(class_2940<?> key) {
        super.method_5674(key);
        // Only the two hitbox keys lead to method_18382; the width and height read by method_18377
        // below are these same keys.
        if (DATA_HITBOX_WIDTH.equals(key) || DATA_HITBOX_HEIGHT.equals(key)) {
            this.method_18382();
        }
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        // The pose argument is ignored, so every pose gets the same box: 0.6 by 1.8 by default, or
        // 5.0 by 10.0 at the setter caps.
        float w = this.field_6011.method_12789(DATA_HITBOX_WIDTH);
        float h = this.field_6011.method_12789(DATA_HITBOX_HEIGHT);
        return class_4048.method_18384(w, h);
    }

    @Override
    protected void method_5959() {
        // Adds three entries at priorities 0, 1 and 2, with class_1361 given class_1657 and 8.0f;
        // the class_1394 entry is absent by default and only setCanWander(true) adds it, at
        // priority 3.
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(1, new class_1361(this, class_1657.class, 8.0f));
        this.field_6201.method_6277(2, new class_1376(this));
    }

    public void setCanWander(boolean wander) {
        this.canWander = wander;
        if (wander) {
            this.field_6201.method_6277(3, new class_1394(this, 0.6));
        } else {
            // The off branch first calls method_6270 on each class_1394 reached through
            // method_19048, and only then removes class_1394 entries with method_35113.
            this.field_6201.method_19048()
                    .filter(g -> g.method_19058() instanceof class_1394)
                    .forEach(g -> g.method_19058().method_6270());
            this.field_6201.method_35113(g -> g instanceof class_1394);
        }
    }

    @Override
    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Acts only when field_9236 is false and the hand is class_1268.field_5808; any other side
        // or hand falls through with field_5811.
        if (!this.method_37908().field_9236 && hand == class_1268.field_5808) {
            if (player instanceof class_3222 serverPlayer) {
                NpcManager.getInstance().onPlayerInteract(this, serverPlayer);
            }
            // Returns field_5812 even when the player is not a class_3222, so the interaction is
            // claimed without NpcManager being told.
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // While the flag is true, every call returns false before super.method_5643 runs; with it
        // false, the call goes to super unchanged.
        if (this.field_6011.method_12789(DATA_INVULNERABLE)) {
            return false;
        }
        return super.method_5643(source, amount);
    }

    @Override
    public boolean method_5655() {
        // Reads the same synced flag as method_5643, so the two always agree.
        return this.field_6011.method_12789(DATA_INVULNERABLE);
    }

    /**
     * This and the next three overrides return constants or do nothing, fixing those inherited
     * behaviours for every NPC whatever its synced data.
     */
    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    public boolean method_31746() {
        return false;
    }

    @Override
    public void method_5982() {}

    @Override
    public boolean method_23734() {
        return false;
    }

    @Override
    @Nullable
    public class_1315 method_5943(class_5425 level, class_1266 difficulty, class_3730 spawnType,
                                  @Nullable class_1315 spawnGroupData, @Nullable class_2487 compoundTag) {
        // Returns the incoming spawnGroupData unchanged and never calls super.method_5943.
        return spawnGroupData;
    }

    @Override
    public boolean method_5974(double distSqr) {
        return false;
    }

    @Override
    protected void method_6070() {
        // Every entity method_8335 finds in this entity's method_5829 box gets one method_6087
        // call, with no filter or limit.
        List<class_1297> list = this.method_37908().method_8335(this, this.method_5829());
        for (class_1297 other : list) {
            this.method_6087(other);
        }
    }

    @Override
    public boolean method_5863() {
        return true;
    }

    @Override
    public void method_5652(class_2487 tag) {
        // super.method_5652 writes the inherited data first; the keys below share the same tag and
        // must match the names method_5749 reads.
        super.method_5652(tag);
        tag.method_10582("NpcName", this.getNpcName());
        tag.method_10582("NpcState", this.getNpcState().name());
        tag.method_10582("SkinId", this.getSkinId());
        // Read straight from field_6011, as there is no getter for this flag.
        tag.method_10556("NpcInvulnerable", this.field_6011.method_12789(DATA_INVULNERABLE));
        tag.method_10556("CanWander", this.canWander);
        tag.method_10582("CurrentAnim", this.getCurrentAnimation());
        tag.method_10582("ModelId", this.getModelId());
        tag.method_10548("HitboxWidth", this.getHitboxWidth());
        tag.method_10548("HitboxHeight", this.getHitboxHeight());
        tag.method_10548("ModelRotation", this.getModelRotation());
        // Empty tags are left out; on load a missing key keeps the empty default, so absence and
        // emptiness load the same.
        if (!this.guiLayoutTag.method_33133()) {
            tag.method_10566("GuiLayout", this.guiLayoutTag);
        }
        if (!this.customMetadata.method_33133()) {
            tag.method_10566("CustomMeta", this.customMetadata);
        }
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        this.npcUuid = this.method_5667();
        // Each key is applied only when present, so partial tags keep the method_5693 defaults;
        // values pass through the setters, so a saved width of 7.0 loads as 5.0 and a rotation of
        // -90 as 270.
        if (tag.method_10545("NpcName")) this.setNpcName(tag.method_10558("NpcName"));
        if (tag.method_10545("NpcState")) this.setNpcState(NpcState.fromString(tag.method_10558("NpcState")));
        if (tag.method_10545("SkinId")) this.setSkinId(tag.method_10558("SkinId"));
        if (tag.method_10545("NpcInvulnerable")) this.setNpcInvulnerable(tag.method_10577("NpcInvulnerable"));
        // setCanWander(true) here adds the priority-3 class_1394 entry, restoring it from the
        // saved flag.
        if (tag.method_10545("CanWander")) this.setCanWander(tag.method_10577("CanWander"));
        if (tag.method_10545("CurrentAnim")) this.setCurrentAnimation(tag.method_10558("CurrentAnim"));
        if (tag.method_10545("ModelId")) this.setModelId(tag.method_10558("ModelId"));
        if (tag.method_10545("HitboxWidth")) this.setHitboxWidth(tag.method_10583("HitboxWidth"));
        if (tag.method_10545("HitboxHeight")) this.setHitboxHeight(tag.method_10583("HitboxHeight"));
        if (tag.method_10545("ModelRotation")) this.setModelRotation(tag.method_10583("ModelRotation"));
        // These take the stored sub-tags directly, bypassing the null checks in setGuiLayoutTag
        // and setCustomMetadata.
        if (tag.method_10545("GuiLayout")) this.guiLayoutTag = tag.method_10562("GuiLayout");
        if (tag.method_10545("CustomMeta")) this.customMetadata = tag.method_10562("CustomMeta");
    }

    // =========================================================================
    // Getters / Setters
    // =========================================================================

    public String getNpcName() {
        return this.field_6011.method_12789(DATA_NPC_NAME);
    }

    public void setNpcName(String name) {
        this.field_6011.method_12778(DATA_NPC_NAME, name);
        // The same string also goes to method_5665 wrapped by class_2561.method_43470, followed by
        // method_5880(true).
        this.method_5665(class_2561.method_43470(name));
        this.method_5880(true);
    }

    public NpcState getNpcState() {
        return NpcState.fromString(this.field_6011.method_12789(DATA_NPC_STATE));
    }

    public void setNpcState(NpcState state) {
        // Stores state.name(), so a null state throws here.
        this.field_6011.method_12778(DATA_NPC_STATE, state.name());
    }

    public String getSkinId() {
        return this.field_6011.method_12789(DATA_SKIN_ID);
    }

    public void setSkinId(String skinId) {
        this.field_6011.method_12778(DATA_SKIN_ID, skinId);
    }

    public void setNpcInvulnerable(boolean invulnerable) {
        this.field_6011.method_12778(DATA_INVULNERABLE, invulnerable);
    }

    public String getCurrentAnimation() {
        return this.field_6011.method_12789(DATA_CURRENT_ANIM);
    }

    public void setCurrentAnimation(String animation) {
        this.field_6011.method_12778(DATA_CURRENT_ANIM, animation);
    }

    public String getModelId() {
        return this.field_6011.method_12789(DATA_MODEL_ID);
    }

    public void setModelId(String modelId) {
        this.field_6011.method_12778(DATA_MODEL_ID, modelId != null ? modelId : "player");
    }

    public UUID getNpcUuid() {
        return this.npcUuid;
    }

    public class_2487 getGuiLayoutTag() {
        // Returns the live tag rather than a copy, so a caller's edits change what method_5652
        // saves.
        return this.guiLayoutTag;
    }

    public void setGuiLayoutTag(class_2487 tag) {
        // A null argument becomes a new empty tag, which method_5652 then leaves out of the save.
        this.guiLayoutTag = tag != null ? tag : new class_2487();
    }

    public class_2487 getCustomMetadata() {
        return this.customMetadata;
    }

    public void setCustomMetadata(class_2487 tag) {
        this.customMetadata = tag != null ? tag : new class_2487();
    }

    public boolean canWander() {
        return this.canWander;
    }

    public float getHitboxWidth() {
        return this.field_6011.method_12789(DATA_HITBOX_WIDTH);
    }

    public void setHitboxWidth(float width) {
        // Clamped to [0.1, 5.0]: 0.0 stores 0.1 and 8.0 stores 5.0; the stored value then passes
        // through method_5674 to the hitbox.
        this.field_6011.method_12778(DATA_HITBOX_WIDTH, Math.max(0.1f, Math.min(5.0f, width)));
    }

    public float getHitboxHeight() {
        return this.field_6011.method_12789(DATA_HITBOX_HEIGHT);
    }

    public void setHitboxHeight(float height) {
        // Height has the wider cap of 10.0: 12.5 stores 10.0 and -1 stores 0.1.
        this.field_6011.method_12778(DATA_HITBOX_HEIGHT, Math.max(0.1f, Math.min(10.0f, height)));
    }

    public float getModelRotation() {
        return this.field_6011.method_12789(DATA_MODEL_ROTATION);
    }

    public void setModelRotation(float rotation) {
        // Normalize to the 0-360 range
        rotation = rotation % 360.0f;
        // Java's % keeps the dividend's sign, so -90 % 360 stays -90 and needs +360 to become 270,
        // while 725 becomes 5 without this step.
        if (rotation < 0) {
            rotation += 360.0f;
        }
        this.field_6011.method_12778(DATA_MODEL_ROTATION, rotation);
    }
}
