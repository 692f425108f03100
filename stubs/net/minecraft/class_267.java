// Plain stand-in for Minecraft 1.20.1: ScoreboardPlayerScore (class_267), one player's score for one objective; a
// change is reported to the scoreboard.
package net.minecraft;

public class class_267 {
    private final class_269 scoreboard;
    private final class_266 objective;
    private final String playerName;
    private int score;

    public class_267(class_269 scoreboard, class_266 objective, String playerName) {
        this.scoreboard = scoreboard;
        this.objective = objective;
        this.playerName = playerName;
    }

    /** getScore */
    public int method_1126() { return score; }

    /** setScore */
    public void method_1128(int score) {
        this.score = score;
        // Reported even when unchanged; the game's skips an unchanged score.
        scoreboard.method_1176(this);
    }

    /** getObjective */
    public class_266 method_1127() { return objective; }

    /** getPlayerName */
    public String method_1129() { return playerName; }
}
