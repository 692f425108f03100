// Plain stand-in for Minecraft 1.20.1: LivingEntity (class_1309): attributes from the default registry, health, damage and death.
package net.minecraft;

import java.util.Map;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;

/**
 * Damage here ignores armour and the cooldown after a hit, and there is no death animation. A blow
 * that brings health to zero drops the equipment with looting 0 and removes the entity at once.
 */
public abstract class class_1309 extends class_1297 {
    private final Map<class_1320, class_1324> attributes;
    private float health;
    public int field_6213, field_6235;
    public float field_6220, field_6241, field_6259, field_6283;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        attributes = FabricDefaultAttributeRegistry.get(type).instances();
        health = method_6063();
    }

    /** getAttributeInstance */
    public class_1324 method_5996(class_1320 attribute) { return attributes.get(attribute); }

    public float method_6063() {
        class_1324 max = method_5996(class_5134.field_23716);
        return max != null ? (float) max.method_6194() : 20.0f;
    }

    public float method_6032() { return health; }
    public void method_6033(float health) { this.health = Math.max(0, Math.min(health, method_6063())); }
    public float method_6055(float tickDelta) { return 0; }

    @Override
    public boolean method_5805() { return !method_31481() && health > 0; }

    /** damage: a death drops the equipment (killedByPlayer when a player dealt it) and removes the entity. */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (!method_5805() || method_5655()) return false;
        method_6033(health - amount);
        field_6235 = 10;
        if (health <= 0) {
            method_6099(source, 0, source.method_5529() instanceof class_1657);
            method_31472();
        }
        return true;
    }

    /** dropEquipment */
    protected void method_6099(class_1282 source, int looting, boolean killedByPlayer) {}

    protected class_3414 method_6011(class_1282 source) { return class_3417.field_14940; }
    protected class_3414 method_6002() { return class_3417.field_14732; }

    /** tickCramming */
    protected void method_6070() {}

    /** pushAway */
    public void method_6087(class_1297 other) {}

    @Override
    public void method_5773() {
        super.method_5773();
        if (field_6235 > 0) field_6235--;
        method_6070();
    }
}
