/*
 * Tracks the players spectating duels and the subset who chose to stay hidden, both kept as UUID
 * sets. Spectating a player in a match switches the viewer to spectator mode on that player and
 * sets who can see them. Leaving clears both sets, shows the viewer to everyone again and returns
 * them to the lobby in adventure mode.
 */
package com.syvaza.duel.spectator;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.match.DuelMatch;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;

/**
 * Handles spectator logic.
 */
public class SpectatorManager {

    private final SYVAZADuel plugin;
    private final Set<UUID> spectators = new HashSet<>();
    /**
     * toggleHide does not check spectators, so an id can sit here before spectating; spectate then
     * applies it.
     */
    private final Set<UUID> hiddenSpectators = new HashSet<>();

    public SpectatorManager(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    public void spectate(Player spectator, Player target) {
        DuelMatch match = plugin.getMatchManager().getMatch(target);
        // A target outside any match leaves every set and game mode unchanged.
        if (match == null) {
            plugin.getMessages().sendFormat(spectator, "spectate.not-in-match");
            return;
        }
        spectators.add(spectator.getUniqueId());
        spectator.setGameMode(GameMode.SPECTATOR);
        // Runs after the switch to SPECTATOR, since a spectator target only takes effect in that
        // game mode.
        spectator.setSpectatorTarget(target);
        applyHideState(spectator);
        plugin.getMessages().sendFormat(spectator, "spectate.joined", "%player%", target.getName());
    }

    public void leave(Player spectator) {
        spectators.remove(spectator.getUniqueId());
        hiddenSpectators.remove(spectator.getUniqueId());
        // Shows the player to everyone, undoing any hidePlayer calls from applyHideState.
        for (Player online : Bukkit.getOnlinePlayers()) {
            online.showPlayer(plugin, spectator);
        }
        spectator.setSpectatorTarget(null);
        spectator.setGameMode(GameMode.ADVENTURE);
        plugin.getLobbyManager().sendToLobby(spectator);
        plugin.getMessages().sendFormat(spectator, "spectate.left");
    }

    public void follow(Player spectator, Player target) {
        // A non-spectator falls back to a full spectate, including its match check.
        if (!spectators.contains(spectator.getUniqueId())) {
            spectate(spectator, target);
            return;
        }
        spectator.setSpectatorTarget(target);
    }

    public void toggleHide(Player spectator) {
        if (hiddenSpectators.contains(spectator.getUniqueId())) {
            hiddenSpectators.remove(spectator.getUniqueId());
        } else {
            hiddenSpectators.add(spectator.getUniqueId());
        }
        applyHideState(spectator);
    }

    private void applyHideState(Player spectator) {
        boolean hide = hiddenSpectators.contains(spectator.getUniqueId());
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (online.equals(spectator)) continue;
            // Shown only to non-spectators when not hidden: other spectators never see them, and
            // with hide on, nobody does.
            if (!hide && !isSpectating(online)) {
                online.showPlayer(plugin, spectator);
            } else {
                online.hidePlayer(plugin, spectator);
            }
        }
    }

    public boolean isSpectating(Player player) {
        return spectators.contains(player.getUniqueId());
    }
}
