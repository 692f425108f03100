// Plain stand-in for Minecraft 1.20.1: BlockState (class_2680): only air and solid stone exist in the flat world.
package net.minecraft;

public class class_2680 {
    public static final class_2680 AIR = new class_2680(true);
    public static final class_2680 STONE = new class_2680(false);

    private final boolean air;

    private class_2680(boolean air) { this.air = air; }

    public boolean method_26215() { return air; }

    /** isOpaqueFullCube */
    public boolean method_26216(class_1922 world, class_2338 pos) { return !air; }
}
