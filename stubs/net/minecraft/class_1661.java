// Plain stand-in for Minecraft 1.20.1: PlayerInventory (class_1661), the 36 main slots.
package net.minecraft;

public class class_1661 {
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);

    /** insertStack: fills stacks of the same item, then empty slots; false when something is left over. */
    public boolean method_7394(class_1799 stack) {
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
                class_1799 slot = field_7547.get(i);
                // Matches by item alone; Minecraft also requires equal NBT.
                if (pass == 0 && !slot.method_7960() && slot.method_7909() == stack.method_7909()) {
                    int moved = Math.min(stack.method_7947(), slot.method_7914() - slot.method_7947());
                    slot.method_7939(slot.method_7947() + moved);
                    stack.method_7934(moved);
                } else if (pass == 1 && slot.method_7960()) {
                    int moved = Math.min(stack.method_7947(), stack.method_7914());
                    field_7547.set(i, new class_1799(stack.method_7909(), moved));
                    stack.method_7934(moved);
                }
            }
        }
        return stack.method_7960();
    }
}
