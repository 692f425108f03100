/*
 * Draws an NpcEntity with a synced Blockbench model and its texture when both are available under
 * the entity's model ID. Otherwise it draws the inherited humanoid model with a skin chosen from
 * the skin ID. While the model or its texture is still arriving, a shared 2x2 grey texture stands
 * in, passed to the inherited render through a flag that method_3931 checks. Name tags come from
 * the NPC name.
 */
package com.zenlenix.customdynamicnpc.client.render;

import com.zenlenix.customdynamicnpc.CustomDynamicNpc;
import com.zenlenix.customdynamicnpc.client.model.BlockbenchJavaModel;
import com.zenlenix.customdynamicnpc.client.model.ClientModelManager;
import com.zenlenix.customdynamicnpc.client.model.ClientModelSyncManager;
import com.zenlenix.customdynamicnpc.entity.NpcEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_7833;
import net.minecraft.class_927;

/**
 * Client-side renderer for NPC entities.
 * Renders the NPC using Blockbench JAVA models,
 * or falls back to the vanilla humanoid model.
 */
@Environment(EnvType.CLIENT)
public class NpcEntityRenderer extends class_927<NpcEntity, class_591<NpcEntity>> {
    private static final class_2960 DEFAULT_SKIN = new class_2960("textures/entity/player/wide/steve.png");
    private static final class_2960 ALEX_SKIN = new class_2960("textures/entity/player/slim/alex.png");
    /**
     * Shared by all instances; it stays null if building the image or texture throws, and
     * ensureUntexturedSkin retries on later calls.
     */
    private static class_2960 UNTEXTURED_SKIN = null;

    // When true, method_3931 returns UNTEXTURED_SKIN
    private boolean renderingUntextured = false;

    public NpcEntityRenderer(class_5617.class_5618 context) {
        super(context, new class_591(context.method_32167(class_5602.field_27577), false), 0.5f);
        ensureUntexturedSkin();
    }

    private static void ensureUntexturedSkin() {
        if (UNTEXTURED_SKIN != null) return;
        try {
            class_1011 img = new class_1011(class_1011.class_1012.field_4997, 2, 2, false);
            for (int x = 0; x < 2; x++) {
                for (int y = 0; y < 2; y++) {
                    img.method_4305(x, y, 0xFFCCCCCC);
                }
            }
            class_1043 dynTex = new class_1043(img);
            // Uses a different identifier from the hostile renderer's, so the two renderers
            // register separate textures.
            UNTEXTURED_SKIN = new class_2960("customdynamicnpc", "dynamic/untextured_fallback");
            class_310.method_1551().method_1531().method_4616(UNTEXTURED_SKIN, dynTex);
        } catch (Exception e) {
            CustomDynamicNpc.LOGGER.error("[DNPC] Failed to create untextured fallback skin", e);
        }
    }

    @Override
    public class_2960 method_3931(NpcEntity entity) {
        if (renderingUntextured && UNTEXTURED_SKIN != null) {
            return UNTEXTURED_SKIN;
        }

        String skinId = entity.getSkinId();

        // Checks run in order: null, empty or "default", then "alex", then a namespaced ID, then a
        // mod-local file.
        if (skinId == null || skinId.isEmpty() || skinId.equals("default")) {
            return DEFAULT_SKIN;
        }

        if (skinId.equals("alex")) {
            return ALEX_SKIN;
        }

        if (skinId.contains(":")) {
            // A namespaced ID is used unchanged as the texture location; for example,
            // "mymod:skins/a.png" stays exactly that.
            return new class_2960(skinId);
        }

        // Example: "guard" gives customdynamicnpc:textures/entity/skins/guard.png, a different
        // folder from the one the hostile renderer uses.
        return new class_2960("customdynamicnpc", "textures/entity/skins/" + skinId + ".png");
    }

    @Override
    public void method_4072(NpcEntity entity, float entityYaw, float partialTick,
                            class_4587 poseStack, class_4597 buffer, int packedLight) {
        String modelId = entity.getModelId();
        // A null ID or "player" goes straight to the humanoid at the end; any other ID is looked
        // up as a custom model.
        if (modelId != null && !modelId.equals("player")) {
            ClientModelManager mgr = ClientModelManager.getInstance();
            BlockbenchJavaModel customModel = mgr.getModel(modelId);
            class_2960 customTex = mgr.getTexture(modelId);

            if (customModel != null && customTex != null) {
                poseStack.method_22903();

                poseStack.method_22907(class_7833.field_40716.rotationDegrees(180.0f - entityYaw));

                float modelRot = entity.getModelRotation();
                // An extra turn applied after the yaw rotation; for example, yaw 90 and model
                // rotation 45 turn the model by 90 and then by 45 more. Zero skips the call.
                if (modelRot != 0f) {
                    poseStack.method_22907(class_7833.field_40716.rotationDegrees(modelRot));
                }

                class_1921 renderType = class_1921.method_23578(customTex);
                class_4588 vertexConsumer = buffer.getBuffer(renderType);
                // No walk or attack transforms are applied to NPCs, unlike hostile mobs.
                customModel.method_2828(poseStack, vertexConsumer, packedLight,
                        class_4608.field_21444, 1.0f, 1.0f, 1.0f, 1.0f);

                // Restored before the tag, so the model's rotations do not turn the name tag.
                poseStack.method_22909();

                renderCustomNameTag(entity, poseStack, buffer, packedLight);
                return;
            }

            // Model received but texture not yet — render with fallback skin
            if (customModel != null && customTex == null) {
                ensureUntexturedSkin();
                if (UNTEXTURED_SKIN != null) {
                    poseStack.method_22903();
                    poseStack.method_22907(class_7833.field_40716.rotationDegrees(180.0f - entityYaw));
                    class_1921 renderType = class_1921.method_23578(UNTEXTURED_SKIN);
                    class_4588 vertexConsumer = buffer.getBuffer(renderType);
                    // The grey fallback gets a 0.8 tint instead of full white.
                    customModel.method_2828(poseStack, vertexConsumer, packedLight,
                            class_4608.field_21444, 0.8f, 0.8f, 0.8f, 1.0f);
                    poseStack.method_22909();
                    renderCustomNameTag(entity, poseStack, buffer, packedLight);
                    return;
                }
            }

            // Model not yet received — render humanoid fallback in grey if pending
            ensureUntexturedSkin();
            // The grey humanoid is drawn only while the sync manager reports the model as pending;
            // an ID that is neither loaded nor pending falls through to the skinned humanoid.
            if (UNTEXTURED_SKIN != null
                    && ClientModelSyncManager.getInstance().isPending(modelId)) {
                poseStack.method_22903();
                // method_3931 reads this flag, so it is set only around the inherited call and
                // cleared right after it.
                renderingUntextured = true;
                super.method_4072(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
                renderingUntextured = false;
                poseStack.method_22909();
                return;
            }
        }

        poseStack.method_22903();
        // Unlike the hostile renderer, no hitbox scaling is applied here.
        super.method_4072(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        poseStack.method_22909();
    }

    private void renderCustomNameTag(NpcEntity entity, class_4587 poseStack, class_4597 buffer, int packedLight) {
        String npcName = entity.getNpcName();
        if (npcName == null || npcName.isEmpty()) return;

        class_2561 displayName = class_2561.method_43470("\u00A7e" + npcName);
        // Compared against 64 squared, so tags appear within 64 blocks when the value is a squared
        // distance.
        double dist = this.field_4676.method_23168(entity);
        if (dist < 64 * 64) {
            poseStack.method_22903();
            // The base method places the tag half a block above the entity's height.
            super.method_3926(entity, displayName, poseStack, buffer, packedLight);
            poseStack.method_22909();
        }
    }

    @Override
    protected void method_3926(NpcEntity entity, class_2561 displayName, class_4587 poseStack,
                               class_4597 buffer, int packedLight) {
        String npcName = entity.getNpcName();
        // A null or empty name suppresses the tag, even though method_4071 always allows one.
        if (npcName == null || npcName.isEmpty()) return;

        // The displayName passed in is ignored and rebuilt from the NPC name with a
        // formatting-code prefix.
        class_2561 npcDisplayName = class_2561.method_43470("\u00A7e" + npcName);
        super.method_3926(entity, npcDisplayName, poseStack, buffer, packedLight);
    }

    @Override
    protected boolean method_4071(NpcEntity entity) {
        // Every NPC is allowed a tag; method_3926 then skips those without a name.
        return true;
    }
}
