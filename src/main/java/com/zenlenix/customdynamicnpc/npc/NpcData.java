/*
 * Holds one NPC's configuration and converts it to and from two forms: an NBT compound for disk
 * storage (toNbt/fromNbt) and a packet buffer for network sync (writeToBuf/readFromBuf). The
 * constructor sets defaults, and each reader builds on them by creating a fresh instance and then
 * overwriting fields. The buffer reader carries no keys, so it only works if it consumes values in
 * exactly the order the writer emits them. The NBT reader instead checks for optional keys and
 * falls back to the constructor values when they are missing.
 */
package com.zenlenix.customdynamicnpc.npc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2540;

/**
 * Complete data model for an NPC. Stores ALL parameters for full customization.
 * Serialisable to NBT (disk) and to a packet buffer (network sync).
 */
public class NpcData {

    /**
     * Final and fixed at construction, so both readers decode the id first and pass it to the
     * constructor before filling the other fields.
     */
    private final UUID id;
    private String name;
    private String skinId;
    private String modelId;
    private NpcState defaultState;
    private boolean invulnerable;
    private boolean canWander;
    private List<String> availableAnimations;
    private String guiLayoutJson;
    private class_2487 metadata;
    private float hitboxWidth;
    private float hitboxHeight;
    /**
     * Each entry is read as x, y, z at indices 0, 1 and 2 by both serializers and by
     * ServerNpc.tick.
     */
    private List<double[]> pathWaypoints;
    private boolean loopPath;

    /**
     * These defaults also act as fallbacks for fromNbt: with no Animations key the list stays
     * ["idle"], with no Metadata key it stays an empty compound, and with no PathWaypoints key the
     * list stays empty.
     */
    public NpcData(UUID id) {
        this.id = id;
        this.name = "NPC";
        this.skinId = "default";
        this.modelId = "player";
        this.defaultState = NpcState.IDLE;
        this.invulnerable = true;
        this.canWander = false;
        this.availableAnimations = new ArrayList<>();
        this.availableAnimations.add("idle");
        this.guiLayoutJson = "";
        this.metadata = new class_2487();
        this.hitboxWidth = 0.6f;
        this.hitboxHeight = 1.8f;
        this.pathWaypoints = new ArrayList<>();
        this.loopPath = true;
    }

    public class_2487 toNbt() {
        class_2487 tag = new class_2487();
        tag.method_25927("Id", id);
        tag.method_10582("Name", name);
        tag.method_10582("SkinId", skinId);
        tag.method_10582("ModelId", modelId);
        tag.method_10582("DefaultState", defaultState.name());
        tag.method_10556("Invulnerable", invulnerable);
        tag.method_10556("CanWander", canWander);
        tag.method_10582("GuiLayout", guiLayoutJson);

        class_2499 animList = new class_2499();
        for (String anim : availableAnimations) {
            animList.add(class_2519.method_23256(anim));
        }
        tag.method_10566("Animations", animList);

        tag.method_10548("HitboxWidth", hitboxWidth);
        tag.method_10548("HitboxHeight", hitboxHeight);

        // Metadata is written only when non-empty, and fromNbt keeps the constructor's empty
        // compound when the key is absent, so an empty value round-trips unchanged.
        if (!metadata.method_33133()) {
            tag.method_10566("Metadata", metadata);
        }

        // Save waypoints
        class_2499 wpList = new class_2499();
        for (double[] wp : pathWaypoints) {
            class_2487 wpTag = new class_2487();
            wpTag.method_10549("X", wp[0]);
            wpTag.method_10549("Y", wp[1]);
            wpTag.method_10549("Z", wp[2]);
            wpList.add(wpTag);
        }
        tag.method_10566("PathWaypoints", wpList);
        tag.method_10556("LoopPath", loopPath);

        return tag;
    }

    /**
     * Name, SkinId, DefaultState and GuiLayout have no explicit fallback, so a missing key yields
     * the NBT default string. For DefaultState that string goes to NpcState.fromString, which maps
     * any unmatched text to IDLE.
     */
    public static NpcData fromNbt(class_2487 tag) {
        UUID id = tag.method_25926("Id");
        NpcData data = new NpcData(id);
        data.name = tag.method_10558("Name");
        data.skinId = tag.method_10558("SkinId");
        data.modelId = tag.method_10545("ModelId") ? tag.method_10558("ModelId") : "player";
        // fromString upper-cases before matching, e.g. "sleeping" becomes SLEEPING, while an
        // unknown name falls back to IDLE.
        data.defaultState = NpcState.fromString(tag.method_10558("DefaultState"));
        data.invulnerable = tag.method_10577("Invulnerable");
        data.canWander = tag.method_10577("CanWander");
        data.guiLayoutJson = tag.method_10558("GuiLayout");

        if (tag.method_10545("Animations")) {
            // 8 is the NBT string tag type. The list is replaced rather than appended to, so the
            // constructor's "idle" entry is dropped whenever the key exists.
            class_2499 animList = tag.method_10554("Animations", 8);
            data.availableAnimations = new ArrayList<>();
            for (int i = 0; i < animList.size(); i++) {
                data.availableAnimations.add(animList.method_10608(i));
            }
        }

        if (tag.method_10545("Metadata")) {
            data.metadata = tag.method_10562("Metadata");
        }

        // The fallbacks 0.6 and 1.8 repeat the constructor's defaults. These assignments bypass
        // the clamping in the setters, so stored values outside the setter ranges load as-is.
        data.hitboxWidth = tag.method_10545("HitboxWidth") ? tag.method_10583("HitboxWidth") : 0.6f;
        data.hitboxHeight = tag.method_10545("HitboxHeight") ? tag.method_10583("HitboxHeight") : 1.8f;

        // A missing key gives true, matching the constructor. When the key is present, the stored
        // flag is used.
        data.loopPath = !tag.method_10545("LoopPath") || tag.method_10577("LoopPath");

        if (tag.method_10545("PathWaypoints")) {
            // 10 is the NBT compound tag type, and each element holds doubles under X, Y and Z.
            class_2499 wpList = tag.method_10554("PathWaypoints", 10);
            for (int i = 0; i < wpList.size(); i++) {
                class_2487 wpTag = wpList.method_10602(i);
                data.pathWaypoints.add(new double[]{
                        wpTag.method_10574("X"), wpTag.method_10574("Y"), wpTag.method_10574("Z")
                });
            }
        }

        return data;
    }

    /**
     * Every list is prefixed with its size as an int so the reader knows how many entries follow.
     * Adding, removing or reordering a write here requires the same change in readFromBuf.
     */
    public void writeToBuf(class_2540 buf) {
        buf.method_10797(id);
        buf.method_10814(name);
        buf.method_10814(skinId);
        buf.method_10814(modelId);
        buf.method_10814(defaultState.name());
        buf.writeBoolean(invulnerable);
        buf.writeBoolean(canWander);
        buf.method_10814(guiLayoutJson);

        buf.writeInt(availableAnimations.size());
        for (String anim : availableAnimations) {
            buf.method_10814(anim);
        }

        // Unlike toNbt, metadata is always written here, even when empty, because readFromBuf
        // unconditionally reads a compound at this position.
        buf.method_10794(metadata);
        buf.writeFloat(hitboxWidth);
        buf.writeFloat(hitboxHeight);

        buf.writeInt(pathWaypoints.size());
        for (double[] wp : pathWaypoints) {
            buf.writeDouble(wp[0]);
            buf.writeDouble(wp[1]);
            buf.writeDouble(wp[2]);
        }
        buf.writeBoolean(loopPath);
    }

    /**
     * Values are read in the same order writeToBuf emits them. Animations go into a new list,
     * replacing the default "idle", while waypoints are appended to the constructor's empty list.
     */
    public static NpcData readFromBuf(class_2540 buf) {
        UUID id = buf.method_10790();
        NpcData data = new NpcData(id);
        data.name = buf.method_19772();
        data.skinId = buf.method_19772();
        data.modelId = buf.method_19772();
        data.defaultState = NpcState.fromString(buf.method_19772());
        data.invulnerable = buf.readBoolean();
        data.canWander = buf.readBoolean();
        data.guiLayoutJson = buf.method_19772();

        int animCount = buf.readInt();
        data.availableAnimations = new ArrayList<>();
        for (int i = 0; i < animCount; i++) {
            data.availableAnimations.add(buf.method_19772());
        }

        data.metadata = buf.method_10798();
        data.hitboxWidth = buf.readFloat();
        data.hitboxHeight = buf.readFloat();

        int wpCount = buf.readInt();
        for (int i = 0; i < wpCount; i++) {
            data.pathWaypoints.add(new double[]{buf.readDouble(), buf.readDouble(), buf.readDouble()});
        }
        data.loopPath = buf.readBoolean();

        return data;
    }

    // Getters / setters
    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSkinId() {
        return skinId;
    }

    public void setSkinId(String skinId) {
        this.skinId = skinId;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public NpcState getDefaultState() {
        return defaultState;
    }

    public void setDefaultState(NpcState state) {
        this.defaultState = state;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean canWander() {
        return canWander;
    }

    public void setCanWander(boolean canWander) {
        this.canWander = canWander;
    }

    /**
     * Returns the field itself, so callers that modify the list change what the next save or sync
     * will contain.
     */
    public List<String> getAvailableAnimations() {
        return availableAnimations;
    }

    public void setAvailableAnimations(List<String> anims) {
        this.availableAnimations = anims;
    }

    public String getGuiLayoutJson() {
        return guiLayoutJson;
    }

    public void setGuiLayoutJson(String json) {
        this.guiLayoutJson = json;
    }

    public class_2487 getMetadata() {
        return metadata;
    }

    public void setMetadata(class_2487 meta) {
        this.metadata = meta;
    }

    public float getHitboxWidth() {
        return hitboxWidth;
    }

    public void setHitboxWidth(float w) {
        // Clamps the width to [0.1, 5.0]; for example, 7.0 becomes 5.0 and 0.0 becomes 0.1.
        this.hitboxWidth = Math.max(0.1f, Math.min(5.0f, w));
    }

    public float getHitboxHeight() {
        return hitboxHeight;
    }

    public void setHitboxHeight(float h) {
        // Clamps the height to [0.1, 10.0]; for example, 12.0 becomes 10.0.
        this.hitboxHeight = Math.max(0.1f, Math.min(10.0f, h));
    }

    public List<double[]> getPathWaypoints() {
        return pathWaypoints;
    }

    /**
     * Appends to the end of the list, and ServerNpc.tick visits waypoints in list order by index.
     */
    public void addWaypoint(double x, double y, double z) {
        this.pathWaypoints.add(new double[]{x, y, z});
    }

    /**
     * After clearing, ServerNpc.tick skips path movement because the list is empty.
     */
    public void clearWaypoints() {
        this.pathWaypoints.clear();
    }

    public boolean isLoopPath() {
        return loopPath;
    }

    public void setLoopPath(boolean loop) {
        this.loopPath = loop;
    }
}
