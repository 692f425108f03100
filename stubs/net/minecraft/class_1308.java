// Plain stand-in for Minecraft 1.20.1: MobEntity (class_1308): goal selectors, navigation, target, interaction.
package net.minecraft;

/**
 * Goal selectors here only hold goals, and nothing ticks them. A tick advances only the
 * navigation, while Minecraft's mob also runs its goal and target selectors. initialize hands back
 * the given data unchanged, without the random changes Minecraft makes.
 */
public abstract class class_1308 extends class_1309 {
    protected final class_1355 field_6201 = new class_1355();
    protected final class_1355 field_6185 = new class_1355();
    protected int field_6194;
    private final class_1408 navigation;
    private class_1309 target;
    private boolean persistent;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        navigation = new class_1408(this);
        if (world != null && !world.field_9236) method_5959();
    }

    /** createMobAttributes */
    public static class_5132.class_5133 method_26828() {
        return new class_5132.class_5133()
            .method_26867(class_5134.field_23716)
            .method_26867(class_5134.field_23719)
            .method_26868(class_5134.field_23717, 16.0)
            .method_26867(class_5134.field_23718)
            .method_26867(class_5134.field_23724);
    }

    /** initGoals */
    protected void method_5959() {}

    public class_1408 method_5942() { return navigation; }
    public class_1309 method_5968() { return target; }
    public void method_5980(class_1309 target) { this.target = target; }
    public void method_5971() { persistent = true; }
    public boolean method_5947() { return persistent; }
    public boolean method_5974(double distSqr) { return true; }
    public void method_5982() {}
    public boolean method_23734() { return false; }
    protected class_3414 method_5994() { return null; }

    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 reason, class_1315 data, class_2487 tag) {
        return data;
    }

    /** interactMob */
    protected class_1269 method_5992(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) { return method_5992(player, hand); }

    @Override
    public void method_5773() {
        super.method_5773();
        navigation.method_6360();
    }
}
