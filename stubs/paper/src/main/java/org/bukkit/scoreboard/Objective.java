// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.scoreboard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Objective {
    final Map<String, Integer> scores = new ConcurrentHashMap<>();
    private final Scoreboard board;
    private String displayName;
    private DisplaySlot slot;

    Objective(Scoreboard board, String displayName) {
        this.board = board;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public DisplaySlot getDisplaySlot() {
        return slot;
    }

    /** Only one objective shows in a slot. */
    public void setDisplaySlot(DisplaySlot slot) {
        board.objectives.values().forEach(o -> {
            if (o.slot == slot && slot != null) {
                o.slot = null;
            }
        });
        this.slot = slot;
    }

    public Score getScore(String entry) {
        return new Score(this, entry);
    }
}
