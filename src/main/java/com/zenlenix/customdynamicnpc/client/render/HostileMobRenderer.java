/*
 * Draws a HostileMobEntity in one of three ways, chosen each frame from its model ID. A namespaced
 * ID (one containing ":") is drawn through a cached vanilla entity of that type, which copies the
 * mob's position, rotations and timers. Any other ID except "player" uses a synced Blockbench
 * model with optional walk and attack transforms. Anything else, or any branch that cannot draw,
 * falls through to the inherited humanoid model scaled to the hitbox. A shared 2x2 grey texture
 * stands in while a custom model or its texture is still arriving.
 */
package com.zenlenix.customdynamicnpc.client.render;

import com.zenlenix.customdynamicnpc.CustomDynamicNpc;
import com.zenlenix.customdynamicnpc.client.model.BlockbenchJavaModel;
import com.zenlenix.customdynamicnpc.client.model.ClientModelManager;
import com.zenlenix.customdynamicnpc.client.model.ClientModelSyncManager;
import com.zenlenix.customdynamicnpc.entity.HostileMobEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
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
import net.minecraft.class_7923;
import net.minecraft.class_897;
import net.minecraft.class_927;

/**
 * Renderer for HostileMobEntity — renders a vanilla entity as proxy,
 * a custom Blockbench JAVA model, or the vanilla humanoid model.
 */
@Environment(EnvType.CLIENT)
public class HostileMobRenderer extends class_927<HostileMobEntity, class_591<HostileMobEntity>> {

    private static final class_2960 DEFAULT_SKIN = new class_2960("textures/entity/player/wide/steve.png");
    /**
     * Static and shared by all instances; it stays null if building the image or texture throws,
     * so ensureUntexturedSkin retries on later calls and the grey fallbacks are skipped in the
     * meantime.
     */
    private static class_2960 UNTEXTURED_SKIN = null;

    // When true, method_3931 returns UNTEXTURED_SKIN
    private boolean renderingUntextured = false;

    // modelId -> proxy entity cache for vanilla proxy rendering
    private final Map<String, class_1297> vanillaProxyCache = new HashMap<>();
    // Level the proxy cache belongs to
    private class_1937 cachedProxyLevel = null;

    public HostileMobRenderer(class_5617.class_5618 context) {
        super(context, new class_591(context.method_32167(class_5602.field_27577), false), 0.5f);
        ensureUntexturedSkin();
    }

    private static void ensureUntexturedSkin() {
        if (UNTEXTURED_SKIN != null) return;
        try {
            // A 2x2 image filled with one colour is enough, because every UV on the model samples
            // the same value.
            class_1011 img = new class_1011(class_1011.class_1012.field_4997, 2, 2, false);
            for (int x = 0; x < 2; x++) {
                for (int y = 0; y < 2; y++) {
                    img.method_4305(x, y, 0xFFCCCCCC);
                }
            }
            class_1043 dynTex = new class_1043(img);
            UNTEXTURED_SKIN = new class_2960("customdynamicnpc", "dynamic/hostile_untextured");
            class_310.method_1551().method_1531().method_4616(UNTEXTURED_SKIN, dynTex);
        } catch (Exception e) {
            CustomDynamicNpc.LOGGER.error("[DNPC] Failed to create untextured fallback for hostile mobs", e);
        }
    }

    @Override
    public class_2960 method_3931(HostileMobEntity entity) {
        // True only while method_4072 runs the inherited humanoid render for a pending model, so
        // that pass draws the grey texture instead of a skin.
        if (renderingUntextured && UNTEXTURED_SKIN != null) {
            return UNTEXTURED_SKIN;
        }
        String skinId = entity.getSkinId();
        // Null, empty and "default" all fall to the Steve skin at the end.
        if (skinId != null && !skinId.isEmpty() && !skinId.equals("default")) {
            if (skinId.contains(":")) {
                // Namespaced skin IDs are not resolved here; for hostile mobs they render as
                // Steve.
                return DEFAULT_SKIN;
            }
            // Example: skin ID "goblin" gives customdynamicnpc:textures/skins/goblin.png.
            return new class_2960("customdynamicnpc", "textures/skins/" + skinId + ".png");
        }
        return DEFAULT_SKIN;
    }

    @Override
    public void method_4072(HostileMobEntity entity, float entityYaw, float partialTick,
                            class_4587 poseStack, class_4597 buffer, int packedLight) {
        // The branches below are tried in order, and each returns once it has drawn; a null model
        // ID goes straight to the default humanoid.
        String modelId = entity.getModelId();

        // 1. Vanilla proxy (modelId contains ":")
        if (modelId != null && modelId.contains(":")) {
            // If the proxy cannot be built or drawn, this returns false. Because the ID contains
            // ":", the custom-model branch is skipped as well, so the mob is drawn as the scaled
            // humanoid.
            if (renderVanillaProxy(entity, modelId, entityYaw, partialTick, poseStack, buffer, packedLight)) {
                return;
            }
        }

        // 2. Custom Java model
        if (modelId != null && !modelId.equals("player") && !modelId.contains(":")) {
            ClientModelManager mgr = ClientModelManager.getInstance();
            BlockbenchJavaModel customModel = mgr.getModel(modelId);
            class_2960 customTex = mgr.getTexture(modelId);

            // Model and texture come from ClientModelManager under the same ID and are used
            // together; the next two branches cover a texture or model that has not arrived yet.
            if (customModel != null && customTex != null) {
                poseStack.method_22903();
                // Turns the model by 180 minus the yaw; for example, yaw 30 gives a 150-degree
                // turn. The hitbox scaling from the default branch is not applied to custom
                // models.
                poseStack.method_22907(class_7833.field_40716.rotationDegrees(180.0f - entityYaw));

                // Walk transforms are applied before attack transforms, so the attack rotation or
                // scale acts in the already bobbed, swayed or stretched frame.
                applyWalkAnimation(entity, poseStack, partialTick);
                applyAttackAnimation(entity, poseStack, partialTick);

                class_1921 renderType = class_1921.method_23578(customTex);
                class_4588 vertexConsumer = buffer.getBuffer(renderType);
                // A full white tint keeps the texture's own colours; the fallback below passes 0.8
                // instead.
                customModel.method_2828(poseStack, vertexConsumer, packedLight,
                        class_4608.field_21444, 1.0f, 1.0f, 1.0f, 1.0f);

                // The pose stack is restored before the name tag is drawn, so the walk and attack
                // transforms do not reach the tag.
                poseStack.method_22909();

                renderHostileNameTag(entity, poseStack, buffer, packedLight);
                return;
            }

            // Model received but texture not yet — render with fallback skin
            if (customModel != null && customTex == null) {
                // Retried in case creation failed in the constructor; if it fails again, control
                // drops to the pending check and then to the humanoid.
                ensureUntexturedSkin();
                if (UNTEXTURED_SKIN != null) {
                    poseStack.method_22903();
                    poseStack.method_22907(class_7833.field_40716.rotationDegrees(180.0f - entityYaw));
                    applyWalkAnimation(entity, poseStack, partialTick);
                    applyAttackAnimation(entity, poseStack, partialTick);
                    class_1921 renderType = class_1921.method_23578(UNTEXTURED_SKIN);
                    class_4588 vertexConsumer = buffer.getBuffer(renderType);
                    customModel.method_2828(poseStack, vertexConsumer, packedLight,
                            class_4608.field_21444, 0.8f, 0.8f, 0.8f, 1.0f);
                    poseStack.method_22909();
                    renderHostileNameTag(entity, poseStack, buffer, packedLight);
                    return;
                }
            }

            // Model not yet received — render humanoid fallback in grey if pending
            ensureUntexturedSkin();
            // The grey humanoid is drawn only while the sync manager reports the model as pending;
            // an ID that is neither loaded nor pending falls through to the normal skinned
            // humanoid.
            if (UNTEXTURED_SKIN != null
                    && ClientModelSyncManager.getInstance().isPending(modelId)) {
                poseStack.method_22903();
                // The flag is cleared straight after the inherited call, because method_3931 reads
                // it on every later render by this instance.
                renderingUntextured = true;
                super.method_4072(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
                renderingUntextured = false;
                poseStack.method_22909();
                return;
            }
        }

        // 3. Default: vanilla humanoid model, scaled to the hitbox size
        poseStack.method_22903();
        // The humanoid is built for a 0.6 by 1.8 hitbox, so the hitbox becomes a scale factor; for
        // example, width 1.2 and height 0.9 give 2.0 on X and Z and 0.5 on Y.
        float w = entity.getHitboxWidth();
        float h = entity.getHitboxHeight();
        // Exact float comparison; a hitbox of exactly 0.6 by 1.8 skips the scale call.
        if (w != 0.6f || h != 1.8f) {
            float scaleXZ = w / 0.6f;
            float scaleY = h / 1.8f;
            poseStack.method_22905(scaleXZ, scaleY, scaleXZ);
        }
        super.method_4072(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        poseStack.method_22909();
    }

    // ---------- Animation ----------

    private void applyWalkAnimation(HostileMobEntity entity, class_4587 poseStack, float partialTick) {
        String walkAnim = entity.getWalkAnim();
        if (walkAnim == null || walkAnim.equals("none")) return;

        // Adding partialTick to the tick count makes the time advance smoothly between ticks.
        float time = entity.field_6012 + partialTick;
        float speed = (float) entity.method_18798().method_37267();
        // Movement weight, clamped to 1: a speed of 0.04 gives 0.6 of full amplitude, and any
        // speed of 1/15 or more gives full amplitude, so a standing mob shows no walk motion.
        float moving = Math.min(1.0f, speed * 15.0f);

        switch (walkAnim) {
            case "bob" -> {
                // Vertical offset of up to 0.06 at full movement.
                float bobY = (float) Math.sin(time * 0.5) * 0.06f * moving;
                poseStack.method_46416(0, bobY, 0);
            }
            case "sway" -> {
                // Swings up to 5 degrees either way.
                float swayAngle = (float) Math.sin(time * 0.4) * 5.0f * moving;
                poseStack.method_22907(class_7833.field_40718.rotationDegrees(swayAngle));
            }
            case "bounce" -> {
                // Y is stretched by pulse while X and Z shrink by its inverse square root, so the
                // product of the three scales stays 1; for example, pulse 1.04 gives about 0.981
                // on X and Z.
                float pulse = 1.0f + (float) Math.sin(time * 0.6) * 0.04f * moving;
                float invPulse = 1.0f / (float) Math.sqrt(pulse);
                poseStack.method_22905(invPulse, pulse, invPulse);
            }
        }
    }

    private void applyAttackAnimation(HostileMobEntity entity, class_4587 poseStack, float partialTick) {
        String atkAnim = entity.getAttackAnimType();
        if (atkAnim == null || atkAnim.equals("none")) return;

        float swingProgress = entity.method_6055(partialTick);
        // When field_6235 is positive it is reduced by partialTick and divided by 10; for example,
        // 6 with partialTick 0.5 gives 0.55. The attack transform therefore also plays while that
        // counter runs, not only during a swing.
        float hurtFactor = entity.field_6235 > 0 ? (entity.field_6235 - partialTick) / 10.0f : 0f;
        // The larger of the two drives the effect; a value of zero or less means neither is active
        // and nothing is applied.
        float factor = Math.max(swingProgress, hurtFactor);

        if (factor <= 0f) return;

        switch (atkAnim) {
            case "lean" -> {
                // sin(factor·π) rises and falls as factor goes from 0 to 1, peaking at 20 degrees
                // when factor is 0.5.
                float leanAngle = (float) Math.sin(factor * Math.PI) * 20.0f;
                poseStack.method_22907(class_7833.field_40714.rotationDegrees(leanAngle));
            }
            case "pulse" -> {
                // Up to 15% uniform growth, reached at factor 0.5.
                float scale = 1.0f + (float) Math.sin(factor * Math.PI) * 0.15f;
                poseStack.method_22905(scale, scale, scale);
            }
            case "shake" -> {
                // Three full oscillations as factor goes from 0 to 1, with amplitude 8·factor; for
                // example, factor 0.25 gives sin(1.5π)·2 = -2 degrees.
                float shakeAngle = (float) Math.sin(factor * Math.PI * 6) * 8.0f * factor;
                poseStack.method_22907(class_7833.field_40718.rotationDegrees(shakeAngle));
            }
        }
    }

    // ---------- Vanilla proxy rendering ----------

    private boolean renderVanillaProxy(HostileMobEntity entity, String modelId,
                                       float entityYaw, float partialTick,
                                       class_4587 poseStack, class_4597 buffer, int packedLight) {
        // With no client world loaded, no proxy can be created, so the caller falls back.
        class_1937 level = class_310.method_1551().field_1687;
        if (level == null) return false;

        // Invalidate cache on level change
        if (level != cachedProxyLevel) {
            // The cached proxies were created with the previous world object, so a different world
            // clears the cache and proxies are rebuilt on demand.
            vanillaProxyCache.clear();
            cachedProxyLevel = level;
        }

        // One proxy per model ID is shared by every mob using that ID; each draw overwrites its
        // state from the current mob just before rendering it.
        class_1297 proxy = vanillaProxyCache.get(modelId);
        if (proxy == null) {
            try {
                // The ID is parsed as a namespaced identifier and looked up among class_1299
                // types. An unknown type returns false without caching, so the lookup repeats
                // every frame, and a malformed ID is logged below every frame.
                class_2960 typeId = new class_2960(modelId);
                Optional<class_1299<?>> optType =
                        class_7923.field_41177.method_17966(typeId);
                if (optType.isEmpty()) return false;

                proxy = optType.get().method_5883(level);
                if (proxy == null) return false;
                vanillaProxyCache.put(modelId, proxy);
            } catch (Exception e) {
                CustomDynamicNpc.LOGGER.warn("[DNPC] Failed to create proxy entity for {}", modelId, e);
                return false;
            }
        }

        // Sync proxy state to mimic entity
        proxy.method_5814(entity.method_23317(), entity.method_23318(), entity.method_23321());
        // Position, rotations and several per-tick fields are copied so the proxy is drawn where
        // the mob is and in the same pose.
        proxy.method_36456(entity.method_36454());
        proxy.method_36457(entity.method_36455());
        proxy.field_5982 = entity.field_5982;
        proxy.field_6004 = entity.field_6004;
        proxy.field_6012 = entity.field_6012;

        // These extra fields exist only on class_1309, so they are copied only when the proxy is
        // one.
        if (proxy instanceof class_1309 living) {
            living.field_6283 = entity.field_6283;
            living.field_6220 = entity.field_6220;
            living.field_6241 = entity.field_6241;
            living.field_6259 = entity.field_6259;
            living.field_6235 = entity.field_6235;
            living.field_6213 = entity.field_6213;
            // Keep the proxy at full health
            living.method_6033(living.method_6063());
        }

        try {
            // The renderer is chosen for the proxy's own type, so the proxy is drawn with that
            // type's model and texture.
            class_897<? super class_1297> vanillaRenderer =
                    class_310.method_1551().method_1561().method_3953(proxy);
            vanillaRenderer.method_3936(proxy, entityYaw, partialTick, poseStack, buffer, packedLight);
        } catch (Exception e) {
            CustomDynamicNpc.LOGGER.warn("[DNPC] Proxy render failed for {}", modelId, e);
            // A failed draw returns false, so the caller falls back to the scaled humanoid; the
            // failure is logged on every frame it recurs.
            return false;
        }

        // The tag shows the hostile mob's own name, not the proxy's.
        renderHostileNameTag(entity, poseStack, buffer, packedLight);
        return true;
    }

    // ---------- Name tag ----------

    private void renderHostileNameTag(HostileMobEntity entity, class_4587 poseStack,
                                      class_4597 buffer, int packedLight) {
        String mobName = entity.getMobName();
        if (mobName == null || mobName.isEmpty()) return;

        // The name gets a formatting-code prefix before being drawn.
        class_2561 nameComp = class_2561.method_43470("\u00A7c" + mobName);
        double dist = this.field_4676.method_23168(entity);
        // The bound 4096 is 64 squared, so the value is compared as a squared distance and tags
        // appear within 64 blocks.
        if (dist < 64 * 64) {
            poseStack.method_22903();
            // The base method places the tag half a block above the entity's height.
            super.method_3926(entity, nameComp, poseStack, buffer, packedLight);
            poseStack.method_22909();
        }
    }

    // ---------- Standard vanilla rendering overrides ----------

    @Override
    protected void method_3926(HostileMobEntity entity, class_2561 displayName,
                               class_4587 poseStack, class_4597 buffer, int packedLight) {
        // Replaces whatever display name is passed in with the mob name and the same prefix
        // renderHostileNameTag uses.
        class_2561 nameComp = class_2561.method_43470("\u00A7c" + entity.getMobName());
        super.method_3926(entity, nameComp, poseStack, buffer, packedLight);
    }

    @Override
    protected boolean method_4071(HostileMobEntity entity) {
        // Name tags are allowed only for mobs with a non-empty name.
        return entity.getMobName() != null && !entity.getMobName().isEmpty();
    }
}
