/*
 * Holds one placed duel arena: its name, game mode, origin, two player spawns, and optional reset
 * and cleanup actions. resetArena and remove run those actions, and either call does nothing when
 * its action is null.
 */
package com.syvaza.duel.arena;

import org.bukkit.Location;

public record ArenaInstance(
        String name,
        String gamemode,
        Location origin,
        Location spawn1,
        Location spawn2,
        Runnable reset,
        Runnable cleanup
) {
    public ArenaInstance(String name, String gamemode, Location origin, Location spawn1, Location spawn2) {
        this(name, gamemode, origin, spawn1, spawn2, null, null);
    }

    /**
     * The single action fills the cleanup slot, not reset, so resetArena on such an instance does
     * nothing.
     */
    public ArenaInstance(String name, String gamemode, Location origin, Location spawn1, Location spawn2, Runnable cleanup) {
        this(name, gamemode, origin, spawn1, spawn2, null, cleanup);
    }

    /** Runs the between-rounds reset action, if one is set. */
    public void resetArena() {
        if (reset != null) reset.run();
    }

    public void remove() {
        if (cleanup != null) cleanup.run();
    }
}
