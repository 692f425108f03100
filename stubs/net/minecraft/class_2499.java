// Plain stand-in for Minecraft 1.20.1: NbtList (class_2499), a list of tags of one type.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();

    @Override public class_2520 get(int i) { return items.get(i); }
    @Override public int size() { return items.size(); }
    @Override public class_2520 set(int i, class_2520 e) { return items.set(i, e); }
    /**
     * Takes a tag of any type, unlike the game's list, which throws when the tag's type differs
     * from the held type.
     */
    @Override public void add(int i, class_2520 e) { items.add(i, e); }
    @Override public class_2520 remove(int i) { return items.remove(i); }

    /** getCompound: an empty compound when the entry is missing or of another type. */
    public class_2487 method_10602(int i) {
        return i >= 0 && i < size() && get(i) instanceof class_2487 c ? c : new class_2487();
    }

    /** getString */
    public String method_10608(int i) {
        return i >= 0 && i < size() && get(i) instanceof class_2519 s ? s.toString() : "";
    }

    @Override public byte method_10711() { return 9; }

    @Override
    public class_2520 method_10707() {
        class_2499 copy = new class_2499();
        for (class_2520 e : items) copy.add(e.method_10707());
        return copy;
    }

    /** The type of the entries, 0 when empty. */
    public byte elementType() { return items.isEmpty() ? 0 : items.get(0).method_10711(); }

    @Override
    public void method_10713(DataOutput out) throws IOException {
        out.writeByte(elementType());
        out.writeInt(items.size());
        for (class_2520 e : items) e.method_10713(out);
    }

    static class_2499 readPayload(DataInput in) throws IOException {
        byte type = in.readByte();
        int n = in.readInt();
        class_2499 list = new class_2499();
        for (int i = 0; i < n; i++) list.add(class_2520.read(type, in));
        return list;
    }
}
