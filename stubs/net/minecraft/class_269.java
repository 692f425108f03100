// Plain stand-in for Minecraft 1.20.1: Scoreboard (class_269), objectives by name and the players' scores.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_269 {
    private final Map<String, class_266> objectives = new HashMap<>();
    private final Map<String, Map<class_266, class_267>> playerObjectives = new HashMap<>();

    /** getNullableObjective */
    public class_266 method_1170(String name) { return objectives.get(name); }

    /** addObjective: an existing name throws. */
    public class_266 method_1168(String name, class_274 criterion, class_2561 displayName, class_274.class_275 renderType) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        class_266 objective = new class_266(this, name, criterion, displayName, renderType);
        objectives.put(name, objective);
        return objective;
    }

    /** playerHasObjective */
    public boolean method_1183(String playerName, class_266 objective) {
        Map<class_266, class_267> scores = playerObjectives.get(playerName);
        return scores != null && scores.containsKey(objective);
    }

    /** getPlayerScore: made (at 0) when missing. */
    public class_267 method_1180(String playerName, class_266 objective) {
        return playerObjectives.computeIfAbsent(playerName, k -> new HashMap<>())
                .computeIfAbsent(objective, o -> new class_267(this, o, playerName));
    }

    /** updateScore */
    public void method_1176(class_267 score) {}
}
