// Plain stand-in for Minecraft 1.20.1: RenderSystem (com.mojang.blaze3d.systems), the GL state calls; they do nothing here.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_5944;

public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void depthMask(boolean mask) {}
    /**
     * The supplier is never called here; Minecraft's setShader calls it.
     */
    public static void setShader(Supplier<class_5944> program) {}
}
