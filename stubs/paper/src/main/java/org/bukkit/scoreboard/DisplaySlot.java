// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.scoreboard;

public enum DisplaySlot {
    BELOW_NAME, PLAYER_LIST, SIDEBAR
}
