/*
 * Teleports a player to the lobby through the lobby manager. It refuses console senders, players
 * in a match, and any request while no spawn has been set.
 */
package com.syvaza.duel.command;

import com.syvaza.duel.SYVAZADuel;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SpawnCommand implements CommandExecutor {
    private final SYVAZADuel plugin;

    public SpawnCommand(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessages().send(sender, "&cPlayers only.");
            return true;
        }
        // Checked first, so the command cannot be used to leave a match; such players get the
        // already-in-match error.
        if (plugin.getMatchManager().isInMatch(player)) {
            plugin.getMessages().sendFormat(player, "errors.already-in-match");
            return true;
        }
        // Covers the case where /setspawn has never been used, so sendToLobby is only reached once
        // a spawn exists.
        if (!plugin.getSpawnManager().hasSpawn()) {
            plugin.getMessages().send(player, "&cSpawn has not been set yet. Ask an admin to use &f/setspawn&c.");
            return true;
        }
        plugin.getLobbyManager().sendToLobby(player);
        plugin.getMessages().send(player, "&aTeleported to spawn.");
        return true;
    }
}
