// Plain stand-in for Minecraft 1.20.1: NbtCompound (class_2487), named tags.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_2487 implements class_2520 {
    /**
     * Keeps insertion order, so entries are written in the order they were put; the game's
     * compound uses a HashMap with no set order.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2520 method_10566(String key, class_2520 value) { return entries.put(key, value); }
    public boolean method_10545(String key) { return entries.containsKey(key); }
    public boolean method_33133() { return entries.isEmpty(); }

    public void method_10582(String key, String v) { entries.put(key, class_2519.method_23256(v)); }
    public void method_10556(String key, boolean v) { entries.put(key, new class_2514((byte) 1, (byte) (v ? 1 : 0))); }
    public void method_10569(String key, int v) { entries.put(key, new class_2514((byte) 3, v)); }
    public void method_10544(String key, long v) { entries.put(key, new class_2514((byte) 4, v)); }
    public void method_10548(String key, float v) { entries.put(key, new class_2514((byte) 5, v)); }
    public void method_10549(String key, double v) { entries.put(key, new class_2514((byte) 6, v)); }

    /** putUuid: as the two halves, like the game's int array keeps them. */
    public void method_25927(String key, UUID v) {
        // Stores two long entries, keyMost and keyLeast; the game instead writes one int array
        // under the key itself.
        method_10544(key + "Most", v.getMostSignificantBits());
        method_10544(key + "Least", v.getLeastSignificantBits());
    }

    public UUID method_25926(String key) {
        return new UUID(number(key + "Most").longValue(), number(key + "Least").longValue());
    }

    private Number number(String key) {
        return entries.get(key) instanceof class_2514 n ? n.number() : 0;
    }

    public String method_10558(String key) { return entries.get(key) instanceof class_2519 s ? s.toString() : ""; }
    public boolean method_10577(String key) { return number(key).byteValue() != 0; }
    public int method_10550(String key) { return number(key).intValue(); }
    public float method_10583(String key) { return number(key).floatValue(); }
    public double method_10574(String key) { return number(key).doubleValue(); }

    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** getList: an empty list unless the entries are of the given type. */
    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 l && (l.isEmpty() || l.elementType() == type)) return l;
        return new class_2499();
    }

    @Override public byte method_10711() { return 10; }

    /** copy */
    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v.method_10707()));
        return copy;
    }

    @Override public class_2520 method_10707() { return method_10553(); }

    @Override
    public void method_10713(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            out.writeByte(e.getValue().method_10711());
            out.writeUTF(e.getKey());
            e.getValue().method_10713(out);
        }
        out.writeByte(0);
    }

    static class_2487 readPayload(DataInput in) throws IOException {
        class_2487 tag = new class_2487();
        byte type;
        while ((type = in.readByte()) != 0) {
            String key = in.readUTF();
            tag.entries.put(key, class_2520.read(type, in));
        }
        return tag;
    }

    /**
     * Gives Java's map form, such as {a=1}; the game's toString gives SNBT, such as {a:1}.
     */
    @Override public String toString() { return entries.toString(); }
}
