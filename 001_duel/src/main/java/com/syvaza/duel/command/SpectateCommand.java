/*
 * Starts or stops spectating. "/spectate <player>" asks the spectator manager to watch an online
 * player found by exact name, while no argument or "leave" asks it to stop. Console senders are
 * ignored.
 */
package com.syvaza.duel.command;

import com.syvaza.duel.SYVAZADuel;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SpectateCommand implements CommandExecutor {
    private final SYVAZADuel plugin;

    public SpectateCommand(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            return true;
        }
        // The leave check runs before the name lookup, so a player literally named "leave" cannot
        // be spectated by name.
        if (args.length == 0 || args[0].equalsIgnoreCase("leave")) {
            plugin.getSpectatorManager().leave(player);
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            plugin.getMessages().sendFormat(player, "errors.player-not-found");
            return true;
        }
        plugin.getSpectatorManager().spectate(player, target);
        return true;
    }
}
