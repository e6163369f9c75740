/*
 * Lets a player holding syvaza.setspawn store their current location as the spawn point through
 * the spawn manager. Console senders and players without the permission get an error message
 * instead.
 */
package com.syvaza.duel.command;

import com.syvaza.duel.SYVAZADuel;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SetSpawnCommand implements CommandExecutor {
    private final SYVAZADuel plugin;

    public SetSpawnCommand(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessages().send(sender, "&cPlayers only.");
            return true;
        }
        if (!player.hasPermission("syvaza.setspawn")) {
            plugin.getMessages().sendFormat(player, "errors.no-permission");
            return true;
        }
        // getLocation carries the player's facing direction as well as their position, so both are
        // stored.
        plugin.getSpawnManager().setSpawn(player.getLocation());
        plugin.getMessages().send(player, "&aSpawn set to your current location.");
        return true;
    }
}
