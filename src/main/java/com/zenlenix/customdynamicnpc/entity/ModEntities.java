/*
 * Registers the mod's npc and hostile_mob entity types in static initializers, so both enter
 * registry field_41177 when this class is first loaded. register reads NPC and HOSTILE_MOB, which
 * forces that loading, then binds each type to the attribute set its entity class builds. Both
 * types share track range and update rate and use a 0.6 by 1.8 size, built through different
 * class_4048 methods.
 */
package com.zenlenix.customdynamicnpc.entity;

import com.zenlenix.customdynamicnpc.CustomDynamicNpc;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4048;
import net.minecraft.class_7923;

/**
 * Registers all custom entity types.
 */
public class ModEntities {

    public static final class_1299<NpcEntity> NPC =
        class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("customdynamicnpc", "npc"),
            FabricEntityTypeBuilder.create(
                    class_1311.field_17715,
                    NpcEntity::new
                )
                .dimensions(class_4048.method_18385(0.6f, 1.8f))
                .trackRangeChunks(10)
                .trackedUpdateRate(2)
                .build()
        );

    // HOSTILE_MOB — MONSTER カテゴリで登録
    public static final class_1299<HostileMobEntity> HOSTILE_MOB =
        class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("customdynamicnpc", "hostile_mob"),
            FabricEntityTypeBuilder.create(
                    class_1311.field_6302,
                    HostileMobEntity::new
                )
                .dimensions(class_4048.method_18384(0.6f, 1.8f))
                .trackRangeChunks(10)
                .trackedUpdateRate(2)
                .build()
        );

    /**
     * Must run before any NPC or HOSTILE_MOB entity is created, since each needs the attribute set
     * bound here. applyVariant writes four of the hostile set's attributes, checking each for
     * null.
     */
    public static void register() {
        FabricDefaultAttributeRegistry.register(NPC, NpcEntity.createNpcAttributes());
        FabricDefaultAttributeRegistry.register(HOSTILE_MOB, HostileMobEntity.createHostileAttributes());
        CustomDynamicNpc.LOGGER.info("[CustomDynamicNPC] Entity types registered.");
    }
}
