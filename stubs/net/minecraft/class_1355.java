// Plain stand-in for Minecraft 1.20.1: GoalSelector (class_1355): holds goals; every held goal counts as running.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class class_1355 {
    /**
     * Priority is ignored and every held goal counts as running, unlike Minecraft.
     */
    private final List<class_4135> goals = new ArrayList<>();

    /** add */
    public void method_6277(int priority, class_1352 goal) { goals.add(new class_4135(goal)); }

    /** getRunningGoals */
    public Stream<class_4135> method_19048() { return new ArrayList<>(goals).stream(); }

    /** clear(predicate) */
    public void method_35113(Predicate<class_1352> predicate) { goals.removeIf(g -> predicate.test(g.method_19058())); }
}
