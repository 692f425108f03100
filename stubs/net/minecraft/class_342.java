// Plain stand-in for Minecraft 1.20.1: TextFieldWidget (class_342): text within a maximum length, a cursor and a
// selection, a changed listener, a placeholder. A click focuses it; typed characters and Backspace, Delete, arrows,
// Home, End and Ctrl+A edit it while it is focused and visible.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private int cursor, selectionEnd;
    private Consumer<String> changedListener;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** setText */
    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        method_1872();
        onChanged();
    }

    /** getText */
    public String method_1882() { return text; }

    /** setChangedListener */
    public void method_1863(Consumer<String> listener) { this.changedListener = listener; }

    /** setMaxLength */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            onChanged();
        }
    }

    /** setPlaceholder */
    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    public class_2561 placeholder() { return placeholder; }

    /** setDrawsBackground */
    public void method_1858(boolean drawsBackground) {}

    /** setEditableColor */
    public void method_1868(int color) {}

    /** setCursorToEnd */
    public void method_1872() { cursor = selectionEnd = text.length(); }

    private void onChanged() { if (changedListener != null) changedListener.accept(text); }

    /** write: replaces the selection, within the maximum length */
    public void method_1867(String insert) {
        int from = Math.min(cursor, selectionEnd), to = Math.max(cursor, selectionEnd);
        String clean = insert.replaceAll("[§\\x00-\\x1f\\x7f]", "");
        clean = clean.substring(0, Math.max(0, Math.min(clean.length(), maxLength - text.length() + (to - from))));
        text = text.substring(0, from) + clean + text.substring(to);
        cursor = selectionEnd = from + clean.length();
        onChanged();
    }

    /** isActive: visible and focused */
    public boolean method_20315() { return field_22764 && method_25370(); }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Unlike the game, no editable flag is checked here: any visible, focused field takes
        // typed characters.
        if (!method_20315()) return false;
        if (chr < ' ' || chr == '§' || chr == 127) return false;
        method_1867(Character.toString(chr));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!method_20315()) return false;
        // Only these keys work here: Shift never extends the selection, and Ctrl matters only for
        // A, while the game also copies, cuts, pastes and moves by words.
        boolean ctrl = (modifiers & 2) != 0;
        switch (keyCode) {
            case 65 -> { if (!ctrl) return false; cursor = text.length(); selectionEnd = 0; }
            case 259, 261 -> {
                if (cursor == selectionEnd) {
                    int other = keyCode == 259 ? cursor - 1 : cursor + 1;
                    if (other < 0 || other > text.length()) return true;
                    selectionEnd = other;
                }
                method_1867("");
            }
            case 262 -> cursor = selectionEnd = Math.min(text.length(), cursor + 1);
            case 263 -> cursor = selectionEnd = Math.max(0, cursor - 1);
            case 268 -> cursor = selectionEnd = 0;
            case 269 -> method_1872();
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A click inside focuses the field but leaves the cursor where it was, where the game
        // moves the cursor to the clicked character.
        if (!field_22764) return false;
        boolean inside = mouseX >= method_46426() && mouseX < method_46426() + field_22758
            && mouseY >= method_46427() && mouseY < method_46427() + field_22759;
        method_25365(inside);
        return inside && button == 0;
    }
}
