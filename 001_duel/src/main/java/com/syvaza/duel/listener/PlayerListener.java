/*
 * Wires player join, quit, respawn and death into the plugin's managers. On join it loads the
 * profile and kits, notifies friends and updates the tab list, then after a delay sends the player
 * to the lobby if they are still online and not in a solo or party match. On quit it tears down
 * queue, match, tab, scoreboard and profile state. On respawn it redirects only players the match
 * manager flags, and on death it clears the message and drops and hands the death to the party or
 * solo match manager.
 */
package com.syvaza.duel.listener;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.util.TaskUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public class PlayerListener implements Listener {

    private final SYVAZADuel plugin;

    public PlayerListener(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.getProfileManager().load(event.getPlayer());
        plugin.getKitManager().preloadPlayerKits(event.getPlayer().getUniqueId());
        plugin.getFriendManager().notifyJoin(event.getPlayer());
        plugin.getTabManager().onPlayerJoin(event.getPlayer());
        // The lobby send is deferred by 10L through TaskUtil.runLater, and the player may have
        // quit or entered a match by then, hence the checks inside.
        TaskUtil.runLater(plugin, () -> {
            Player joined = event.getPlayer();
            if (!joined.isOnline()) {
                return;
            }
            if (plugin.getMatchManager().isInMatch(joined)
                    || plugin.getPartyMatchManager().isInPartyMatch(joined)) {
                return;
            }
            plugin.getLobbyManager().sendToLobby(joined);
        }, 10L);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getQueueManager().leaveQueue(event.getPlayer());
        // Party-match players go only to the party manager; everyone else goes to
        // MatchManager.handleQuit, even when they are not in a match.
        if (plugin.getPartyMatchManager().isInPartyMatch(event.getPlayer())) {
            plugin.getPartyMatchManager().handleQuit(event.getPlayer());
        } else {
            plugin.getMatchManager().handleQuit(event.getPlayer());
        }
        plugin.getTabManager().onPlayerQuit(event.getPlayer());
        plugin.getScoreboardManager().clear(event.getPlayer());
        plugin.getProfileManager().unload(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        // Only respawns for which the match manager returns true are redirected; all others keep
        // the server's default respawn.
        if (!plugin.getMatchManager().consumePendingSpawnRestore(player.getUniqueId())) {
            return;
        }
        // With no spawn set, the default respawn location stays, but the player is still sent to
        // the lobby below.
        if (plugin.getSpawnManager().hasSpawn()) {
            event.setRespawnLocation(plugin.getSpawnManager().getSpawn());
        }
        // Runs one step after the respawn event, then through TaskUtil.entitySync for this player,
        // re-checking online and match state before resetting them.
        TaskUtil.runLater(plugin, () -> TaskUtil.entitySync(player, plugin, () -> {
            if (!player.isOnline()) {
                return;
            }
            if (plugin.getMatchManager().isInMatch(player)
                    || plugin.getPartyMatchManager().isInPartyMatch(player)) {
                return;
            }
            plugin.getLobbyManager().sendToLobby(player);
        }), 1L);
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        event.setDeathMessage(null);
        // Drops are cleared so nothing spills from the kit on death.
        event.getDrops().clear();
        if (plugin.getPartyMatchManager().isInPartyMatch(event.getEntity())) {
            plugin.getPartyMatchManager().handleDeath(event.getEntity(), event.getEntity().getKiller());
        } else {
            plugin.getMatchManager().handleDeath(event.getEntity(), event.getEntity().getKiller());
        }
    }
}
