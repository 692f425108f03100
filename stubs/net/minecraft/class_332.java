// Plain stand-in for Minecraft 1.20.1: DrawContext (class_332): draws no pixels but notes, one line each, the texts,
// tooltips, items, textures and entities it is asked to draw, at their screen positions (after the matrices and inside
// the scissor area); fills are not noted.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import org.joml.Vector3f;

public class class_332 {
    private final class_4587 matrices = new class_4587();
    private final class_4597.class_4598 vertexConsumers;
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<String> drawn = new ArrayList<>();

    public class_332(class_310 client, class_4597.class_4598 vertexConsumers) {
        this.vertexConsumers = vertexConsumers;
    }

    /** What it drew, one line each. */
    public List<String> drawn() { return drawn; }

    /** Notes something drawn at (x, y) with the given size, unless the scissor area hides it. */
    public void note(String what, int x, int y, int width, int height) {
        Vector3f at = matrices.method_23760().method_23761().transformPosition(x, y, 0, new Vector3f());
        int sx = Math.round(at.x), sy = Math.round(at.y);
        int[] s = scissors.peek();
        if (s != null && (sx + width <= s[0] || sx >= s[2] || sy + height <= s[1] || sy >= s[3])) return;
        drawn.add(what + " at " + sx + "," + sy);
    }

    private static String plain(String text) { return text.replaceAll("§.", ""); }

    /** getMatrices */
    public class_4587 method_51448() { return matrices; }

    /** getVertexConsumers */
    public class_4597.class_4598 method_51450() { return vertexConsumers; }

    /** draw: the buffered layers */
    public void method_51452() { vertexConsumers.method_22993(); }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {}

    /** drawText */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        int width = textRenderer.method_1727(text);
        note("text \"" + plain(text) + "\"", x, y, width, 9);
        return x + width + (shadow ? 1 : 0);
    }

    /** drawCenteredTextWithShadow */
    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_51433(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color, true);
    }

    /** drawTooltip */
    public void method_51438(class_327 textRenderer, class_2561 text, int x, int y) {
        method_51437(textRenderer, List.of(text), Optional.empty(), x, y);
    }

    /** drawTooltip: its lines, joined with " / " */
    public void method_51437(class_327 textRenderer, List<class_2561> text, Optional<?> data, int x, int y) {
        List<String> lines = new ArrayList<>();
        for (class_2561 line : text) lines.add(class_2561.plain(line));
        drawn.add("tooltip \"" + String.join(" / ", lines) + "\" at " + x + "," + y);
    }

    /** drawItemTooltip */
    public void method_51446(class_327 textRenderer, class_1799 stack, int x, int y) {
        method_51438(textRenderer, stack.method_7909().method_7848(), x, y);
    }

    /** drawItem */
    public void method_51427(class_1799 stack, int x, int y) {
        if (!stack.method_7960()) note("item " + class_7923.field_41178.method_10221(stack.method_7909()), x, y, 16, 16);
    }

    /** drawItemInSlot: the count, when it is not 1 */
    public void method_51431(class_327 textRenderer, class_1799 stack, int x, int y) {
        // Only the count is drawn; the game also draws the durability bar and cooldown overlay.
        if (stack.method_7960() || stack.method_7947() == 1) return;
        String count = String.valueOf(stack.method_7947());
        method_51433(textRenderer, count, x + 19 - 2 - textRenderer.method_1727(count), y + 6 + 3, 0xFFFFFF, true);
    }

    /** drawTexture */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        note("texture " + texture + " " + width + "x" + height, x, y, width, height);
    }

    /** enableScissor: within the current area */
    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] s = scissors.peek();
        scissors.push(s == null ? new int[] {x1, y1, x2, y2}
            : new int[] {Math.max(x1, s[0]), Math.max(y1, s[1]), Math.min(x2, s[2]), Math.min(y2, s[3])});
    }

    /** disableScissor */
    public void method_44380() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }
}
