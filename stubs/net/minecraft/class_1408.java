// Plain stand-in for Minecraft 1.20.1: EntityNavigation (class_1408): walks the mob straight toward its target, no path finding.
package net.minecraft;

public class class_1408 {
    private final class_1308 mob;
    private class_243 target;
    private double speed;

    public class_1408(class_1308 mob) { this.mob = mob; }

    /** startMovingTo */
    public boolean method_6337(double x, double y, double z, double speed) {
        this.target = new class_243(x, y, z);
        this.speed = speed;
        // Always true here; Minecraft returns false when no path is found.
        return true;
    }

    /** stop */
    public void method_6340() { target = null; }

    /** tick: one step of speed times the mob's movement speed. */
    public void method_6360() {
        if (target == null) return;
        class_243 pos = mob.method_19538();
        double dx = target.field_1352 - pos.field_1352, dy = target.field_1351 - pos.field_1351, dz = target.field_1350 - pos.field_1350;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        class_1324 attr = mob.method_5996(class_5134.field_23719);
        double step = speed * (attr != null ? attr.method_6194() : 0.25);
        if (dist <= step) {
            mob.method_5814(target.field_1352, target.field_1351, target.field_1350);
            target = null;
        } else {
            mob.method_5814(pos.field_1352 + dx / dist * step, pos.field_1351 + dy / dist * step, pos.field_1350 + dz / dist * step);
        }
    }
}
