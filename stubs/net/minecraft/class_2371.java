// Plain stand-in for Minecraft 1.20.1: DefaultedList (class_2371), a fixed-size list filled with a default.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> items;

    private class_2371(List<E> items) { this.items = items; }

    /** ofSize */
    public static <E> class_2371<E> method_10213(int size, E fill) {
        // Unlike the game's list, this one accepts a null fill.
        return new class_2371<>(new ArrayList<>(Collections.nCopies(size, fill)));
    }

    @Override public E get(int i) { return items.get(i); }
    @Override public E set(int i, E e) { return items.set(i, e); }
    @Override public int size() { return items.size(); }
}
