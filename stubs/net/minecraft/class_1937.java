// Plain stand-in for Minecraft 1.20.1: World (class_1937): its entities and a flat block view (solid below y=64, air above).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Blocks here depend on height alone: stone below y 64 and air from there up. World time and time
 * of day share one counter, which each tick raises by one; Minecraft keeps the two apart.
 */
public abstract class class_1937 implements class_5425 {
    public static final class_5321<class_1937> field_25179 = class_5321.of(new class_2960("overworld"));

    public final boolean field_9236;
    private final class_5321<class_1937> key;
    private final List<class_1297> entities = new ArrayList<>();
    private long time;

    protected class_1937(boolean isClient, class_5321<class_1937> key) {
        this.field_9236 = isClient;
        this.key = key;
    }

    public class_5321<class_1937> method_27983() { return key; }
    public long method_8532() { return time; }
    public long method_8510() { return time; }

    public abstract MinecraftServer method_8503();

    @Override
    public class_2680 method_8320(class_2338 pos) { return pos.method_10264() < 64 ? class_2680.STONE : class_2680.AIR; }

    /** spawnEntity */
    public boolean method_8649(class_1297 entity) {
        if (entities.contains(entity)) return false;
        entity.setWorld(this);
        entities.add(entity);
        return true;
    }

    /** The entities still in the world, in spawn order. */
    public List<class_1297> entities() {
        entities.removeIf(class_1297::method_31481);
        return new ArrayList<>(entities);
    }

    public class_1297 method_14190(UUID uuid) {
        for (class_1297 e : entities()) if (e.method_5667().equals(uuid)) return e;
        return null;
    }

    /** getOtherEntities */
    public List<class_1297> method_8335(class_1297 except, class_238 box) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 e : entities()) if (e != except && e.method_5829().method_994(box)) found.add(e);
        return found;
    }

    /** getNonSpectatingEntities */
    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        List<T> found = new ArrayList<>();
        for (class_1297 e : entities()) if (type.isInstance(e) && e.method_5829().method_994(box)) found.add(type.cast(e));
        return found;
    }

    /** getPlayers */
    public List<? extends class_1657> method_18456() { return method_18467(class_1657.class, new class_238(-3e7, -3e7, -3e7, 3e7, 3e7, 3e7)); }

    /** One tick: the time, then every entity's tick. */
    public void tick() {
        time++;
        for (class_1297 e : entities()) {
            if (!e.method_31481()) e.method_5773();
        }
    }
}
