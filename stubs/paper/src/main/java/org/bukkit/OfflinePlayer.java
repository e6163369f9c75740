// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();

    /** Null when the server has never seen this player. */
    String getName();

    boolean isOnline();

    Player getPlayer();
}
