// Plain stand-in for Minecraft 1.20.1: Entity (class_1297): type, world, id, UUID, position, size, tracked data, name, removal.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final class_1299<?> type;
    private class_1937 world;
    private final int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yaw, pitch;
    public float field_5982, field_6004;
    public int field_6012;
    protected final class_2945 field_6011;
    private class_4048 dimensions;
    private class_238 boundingBox;
    private boolean removed;
    private class_2561 customName;
    private boolean customNameVisible;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.dimensions = type.method_18386();
        this.boundingBox = dimensions.method_30231(0, 0, 0);
        this.field_6011 = new class_2945(this);
        method_5693();
    }

    /** initDataTracker */
    protected void method_5693() {}

    /** onTrackedDataSet */
    public void method_5674(class_2940<?> key) {}

    public class_1299<?> method_5864() { return type; }
    public class_1937 method_37908() { return world; }
    void setWorld(class_1937 world) { this.world = world; }
    public int method_5628() { return id; }
    public UUID method_5667() { return uuid; }
    public void method_5826(UUID uuid) { this.uuid = uuid; }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_243 method_19538() { return new class_243(x, y, z); }
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }
    /**
     * Always the zero vector here; Minecraft returns the velocity the entity stores, and this stub
     * stores none.
     */
    public class_243 method_18798() { return class_243.field_1353; }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }

    /** setPosition */
    public void method_5814(double x, double y, double z) {
        // Minecraft also updates the cached block and chunk position here; this stub keeps only
        // coordinates and box.
        this.x = x;
        this.y = y;
        this.z = z;
        boundingBox = dimensions.method_30231(x, y, z);
    }

    /** refreshPositionAndAngles */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        // Minecraft also resets the previous-tick position and angles to the new ones; this stub
        // sets neither field_5982 nor field_6004.
        method_5814(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** requestTeleport */
    public void method_5859(double x, double y, double z) { method_5814(x, y, z); }

    public class_238 method_5829() { return boundingBox; }

    /** getDimensions */
    public class_4048 method_18377(class_4050 pose) { return type.method_18386(); }

    /** calculateDimensions */
    public void method_18382() {
        dimensions = method_18377(class_4050.field_18076);
        boundingBox = dimensions.method_30231(x, y, z);
    }

    public float method_17681() { return dimensions.field_18067; }
    public float method_17682() { return dimensions.field_18068; }

    public double method_5649(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5707(class_243 pos) { return method_5649(pos.field_1352, pos.field_1351, pos.field_1350); }
    public double method_5858(class_1297 other) { return method_5649(other.x, other.y, other.z); }

    /** tick */
    public void method_5773() { field_6012++; }

    public boolean method_5643(class_1282 source, float amount) { return false; }
    public boolean method_5655() { return false; }
    public boolean method_5810() { return true; }
    public boolean method_5863() { return !removed; }
    public boolean method_31746() { return true; }
    public boolean method_5805() { return !removed; }
    public boolean method_31481() { return removed; }

    /** discard */
    public void method_31472() { removed = true; }

    /** interact: the player's right click. */
    public class_1269 method_5688(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    public void method_5665(class_2561 name) { customName = name; }
    public void method_5880(boolean visible) { customNameVisible = visible; }
    public boolean method_5807() { return customNameVisible; }
    public boolean method_16914() { return customName != null; }

    /** getName: the custom name, else the type's name. */
    public class_2561 method_5477() { return customName != null ? customName : type.method_5897(); }

    public void method_5652(class_2487 tag) {}
    public void method_5749(class_2487 tag) {}
}
