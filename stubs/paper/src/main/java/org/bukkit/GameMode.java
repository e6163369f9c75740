// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
