/*
 * Keeps one shared list of zone cuboids and, once register attaches onWorldRender to the world
 * render event, draws that list each frame in three passes: pulsing translucent faces built by
 * fillBox, colored outlines, then name and size text for selected zones within 64 blocks.
 * setZones, addZone, setSelectedZone and clear change the list between frames. Zone bounds are
 * inclusive block coordinates, so every pass extends the max corner by one to cover the last
 * block. A frame counter that advances on each drawn frame drives the pulsing alpha and outline
 * brightness.
 */
package com.zenlenix.customdynamicnpc.client.render;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_757;
import net.minecraft.class_761;

import org.joml.Matrix4f;

/**
 * Renders zone cuboid boundaries in the world with outline lines, a
 * semi-transparent filled box for visibility, and a name/size label above
 * the selected zone.
 */
@Environment(EnvType.CLIENT)
public class ZoneBoundaryRenderer {

    /**
     * The only instance. register attaches this instance's callback, so zone changes must go
     * through getInstance to reach what is drawn.
     */
    private static final ZoneBoundaryRenderer INSTANCE = new ZoneBoundaryRenderer();

    public static ZoneBoundaryRenderer getInstance() { return INSTANCE; }

    /**
     * Copy-on-write, so each of the three render loops iterates a fixed snapshot even if a mutator
     * runs meanwhile. Every mutation copies the whole list.
     */
    private final List<ZoneBoundary> visibleZones = new CopyOnWriteArrayList<>();
    /**
     * Advances only on frames that get past the enabled, empty-list and client-field checks. It
     * drives both sine pulses, so animation speed follows frame rate.
     */
    private long tick = 0;
    private boolean enabled = true;

    /**
     * Immutable value for one zone: inclusive integer bounds, an RGB color used as 0..1 floats,
     * and a selection flag. Changing the selection means building new instances, as
     * setSelectedZone does. The size label assumes min <= max on each axis.
     */
    public static class ZoneBoundary {
        public final String id;
        public final int minX, minY, minZ;
        public final int maxX, maxY, maxZ;
        public final float r, g, b;
        public final boolean selected;

        public ZoneBoundary(String id,
                            int minX, int minY, int minZ,
                            int maxX, int maxY, int maxZ,
                            float r, float g, float b, boolean selected) {
            this.id = id;
            this.minX = minX; this.minY = minY; this.minZ = minZ;
            this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
            this.r = r; this.g = g; this.b = b;
            this.selected = selected;
        }
    }

    private ZoneBoundaryRenderer() {}

    /**
     * Each call adds another listener, so call it once during client setup or every zone is drawn
     * more than once per frame.
     */
    public static void register() {
        WorldRenderEvents.BEFORE_DEBUG_RENDER.register(INSTANCE::onWorldRender);
    }

    /**
     * Replaces every zone with the given ones in their order. Duplicate ids are kept as passed,
     * unlike addZone.
     */
    public void setZones(List<ZoneBoundary> zones) {
        visibleZones.clear();
        visibleZones.addAll(zones);
    }

    public void addZone(ZoneBoundary zone) {
        // Drops any zone with the same id before appending, so re-adding a zone updates it and
        // moves it to the end of the draw order.
        visibleZones.removeIf(z -> z.id.equals(zone.id));
        visibleZones.add(zone);
    }

    public void clear() { visibleZones.clear(); }

    /**
     * Rebuilds every zone with selected set only where its id equals zoneId. A null or unknown id
     * deselects all, and duplicate ids would all be selected. The new list is built first, then
     * swapped in with clear and addAll.
     */
    public void setSelectedZone(String zoneId) {
        List<ZoneBoundary> updated = new ArrayList<>();
        for (ZoneBoundary z : visibleZones) {
            updated.add(new ZoneBoundary(z.id,
                    z.minX, z.minY, z.minZ, z.maxX, z.maxY, z.maxZ,
                    z.r, z.g, z.b, z.id.equals(zoneId)));
        }
        visibleZones.clear();
        visibleZones.addAll(updated);
    }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }

    // -------------------------------------------------------------------------
    // Main render callback
    // -------------------------------------------------------------------------

    private void onWorldRender(WorldRenderContext ctx) {
        // Leaves before any render state is touched when drawing is off or there is nothing to
        // draw.
        if (!enabled || visibleZones.isEmpty()) return;

        class_310 mc = class_310.method_1551();
        // field_1724 is used later for the label distance check, so both client fields must be
        // present.
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        tick++;
        class_4587 poseStack = ctx.matrixStack();
        // tick has already advanced when this returns.
        if (poseStack == null) return;

        // Translate to world origin (camera-relative)
        class_243 cam = ctx.camera().method_19326();
        // Everything up to the matching call at the end of the method is offset by the camera
        // position, so zone corners can be passed as absolute block coordinates.
        poseStack.method_22903();
        poseStack.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);

        // Pulsing alpha for zone fill (stronger for the selected zone)
        // Ranges 0.08 to 0.20; selected zones scale it by 2.5 (0.20 to 0.50) and are then capped
        // at 0.45.
        float pulse = 0.08f + 0.12f * (float)(0.5 + 0.5 * Math.sin(tick * 0.12));

        // ---- Face quads pass (GL_QUADS) ----
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // With depth test and depth writes off, faces show through terrain and never hide each
        // other. Blending makes the pulse alpha translucent.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(class_757::method_34540);

        class_289 tess = class_289.method_1348();
        class_287 buf = tess.method_1349();
        // fillBox writes four vertices per face, each with a position and an RGBA color, and this
        // batch must accept that layout.
        buf.method_1328(class_293.class_5596.field_27382, class_290.field_1576);

        for (ZoneBoundary zone : visibleZones) {
            // The cap below only affects selected zones, and only once pulse passes 0.18. For
            // example, a pulse of 0.19 gives 0.475, which is stored as 0.45.
            float alpha = zone.selected ? pulse * 2.5f : pulse;
            alpha = Math.min(alpha, 0.45f);
            var mat = poseStack.method_23760().method_23761();
            // The +1 on each max corner comes from the inclusive bounds: a zone with minX = maxX =
            // 5 spans x from 5.0 to 6.0.
            fillBox(buf, mat,
                    zone.minX, zone.minY, zone.minZ,
                    zone.maxX + 1f, zone.maxY + 1f, zone.maxZ + 1f,
                    zone.r, zone.g, zone.b, alpha);
        }
        // Every zone's faces go out in one draw here, before the render state is restored.
        tess.method_1350();

        // Restores depth and blend state before the outline pass and any later rendering.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();

        // ---- Line pass ----
        class_4597.class_4598 bufferSource = mc.method_22940().method_23000();
        // Outline vertices gather in the shared buffer source under one layer and are drawn once
        // after the loop.
        class_4588 lines = bufferSource.getBuffer(class_1921.method_23594());

        for (ZoneBoundary zone : visibleZones) {
            float lineAlpha = zone.selected ? 1.0f : 0.6f;
            float lr = zone.r, lg = zone.g, lb = zone.b;
            if (zone.selected) {
                // bright swings between 0.8 and 1.0, faster than the fill pulse (0.2 against 0.12
                // per frame). It adds 0.24 to 0.30 to each channel, capped at 1, so a red of 0.9
                // becomes 1.0.
                float bright = 0.8f + 0.2f * (float)(0.5 + 0.5 * Math.sin(tick * 0.2));
                lr = Math.min(1f, zone.r + bright * 0.3f);
                lg = Math.min(1f, zone.g + bright * 0.3f);
                lb = Math.min(1f, zone.b + bright * 0.3f);
            }

            // Box outline; selected zones get a brightened, fully opaque color.
            class_761.method_22980(poseStack, lines,
                    zone.minX, zone.minY, zone.minZ,
                    zone.maxX + 1.0, zone.maxY + 1.0, zone.maxZ + 1.0,
                    lr, lg, lb, lineAlpha);
        }
        // Draws the gathered outlines for that layer now, before the labels use the same buffer
        // source.
        bufferSource.method_22994(class_1921.method_23594());

        // ---- Name and size labels above the selected zone's center ----
        for (ZoneBoundary zone : visibleZones) {
            if (!zone.selected) continue;

            // This is the middle of the inclusive span: minX 0 and maxX 9 give (0+9+1)/2 = 5.0. cy
            // sits 0.8 above the top face, which is at maxY + 1.
            double cx = (zone.minX + zone.maxX + 1) / 2.0;
            double cy = zone.maxY + 1.8;
            double cz = (zone.minZ + zone.maxZ + 1) / 2.0;

            double dist = mc.field_1724.method_5649(cx, cy, cz);
            // Compared with 64*64, so the result of method_5649 is a squared distance and labels
            // farther than 64 blocks are skipped.
            if (dist > 64 * 64) continue;

            poseStack.method_22903();
            poseStack.method_22904(cx, cy, cz);
            poseStack.method_22907(mc.method_1561().method_24197());
            float scale = 0.025f;
            // One text unit becomes 0.025 blocks. The X and Y axes are negated while Z keeps its
            // sign.
            poseStack.method_22905(-scale, -scale, scale);

            String label = "§c⚔ " + zone.id;
            // Sizes count inclusive blocks: minX 0 and maxX 9 give 10, so the label reads like
            // 10x5x10.
            String sizeLabel = "§8" + (zone.maxX - zone.minX + 1) + "x"
                    + (zone.maxY - zone.minY + 1) + "x"
                    + (zone.maxZ - zone.minZ + 1);

            class_4597.class_4598 textBuf = mc.method_22940().method_23000();

            // Each line is centered by shifting it left by half its measured width. The name sits
            // at -4 and the size at 6, so with the flipped Y axis the size line lands below the
            // name.
            mc.field_1772.method_27521(label,
                    -mc.field_1772.method_1727(label) / 2f, -4, 0xFFFFFFFF, false,
                    poseStack.method_23760().method_23761(), textBuf,
                    class_327.class_6415.field_33993, 0x44000000, 0x00F000F0);

            mc.field_1772.method_27521(sizeLabel,
                    -mc.field_1772.method_1727(sizeLabel) / 2f, 6, 0xFFAAAAAA, false,
                    poseStack.method_23760().method_23761(), textBuf,
                    class_327.class_6415.field_33993, 0x44000000, 0x00F000F0);

            // Flushes this zone's text before the per-label transform is undone.
            textBuf.method_22993();
            poseStack.method_22909();
        }

        // Closes the camera offset opened at the top. No return lies between the two, so the stack
        // stays balanced.
        poseStack.method_22909();
    }

    /**
     * Builds the 6 faces of an axis-aligned box (6 quads -> 24 vertices).
     */
    private static void fillBox(class_287 buf, Matrix4f mat,
                                float x0, float y0, float z0,
                                float x1, float y1, float z1,
                                float r, float g, float b, float a) {
        // -Y (bottom)
        buf.method_22918(mat, x0, y0, z0).method_22915(r, g, b, a).method_1344();
        // Vertices are transformed by mat, which already carries the camera offset. Each face
        // lists its four corners in order around its edge; swapping two of them would draw a
        // crossed shape instead of a rectangle.
        buf.method_22918(mat, x1, y0, z0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(mat, x1, y0, z1).method_22915(r, g, b, a).method_1344();
        buf.method_22918(mat, x0, y0, z1).method_22915(r, g, b, a).method_1344();
        // +Y (top)
        buf.method_22918(mat, x0, y1, z0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(mat, x0, y1, z1).method_22915(r, g, b, a).method_1344();
        buf.method_22918(mat, x1, y1, z1).method_22915(r, g, b, a).method_1344();
        buf.method_22918(mat, x1, y1, z0).method_22915(r, g, b, a).method_1344();
        // -Z (north)
        buf.method_22918(mat, x0, y0, z0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(mat, x0, y1, z0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(mat, x1, y1, z0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(mat, x1, y0, z0).method_22915(r, g, b, a).method_1344();
        // +Z (south)
        buf.method_22918(mat, x0, y0, z1).method_22915(r, g, b, a).method_1344();
        buf.method_22918(mat, x1, y0, z1).method_22915(r, g, b, a).method_1344();
        buf.method_22918(mat, x1, y1, z1).method_22915(r, g, b, a).method_1344();
        buf.method_22918(mat, x0, y1, z1).method_22915(r, g, b, a).method_1344();
        // -X (west)
        buf.method_22918(mat, x0, y0, z0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(mat, x0, y0, z1).method_22915(r, g, b, a).method_1344();
        buf.method_22918(mat, x0, y1, z1).method_22915(r, g, b, a).method_1344();
        buf.method_22918(mat, x0, y1, z0).method_22915(r, g, b, a).method_1344();
        // +X (east)
        buf.method_22918(mat, x1, y0, z0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(mat, x1, y1, z0).method_22915(r, g, b, a).method_1344();
        buf.method_22918(mat, x1, y1, z1).method_22915(r, g, b, a).method_1344();
        buf.method_22918(mat, x1, y0, z1).method_22915(r, g, b, a).method_1344();
    }
}
