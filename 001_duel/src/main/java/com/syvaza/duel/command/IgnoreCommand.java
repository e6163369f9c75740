/*
 * Handles /ignore. "list" prints the UUIDs held by IgnoreManager as names. Any other first
 * argument is resolved to an online player, whose ignored state for the sender is flipped. The
 * manager keeps the per-player sets; this class only reads and changes them and reports the
 * result.
 */
package com.syvaza.duel.command;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.social.IgnoreManager;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class IgnoreCommand implements CommandExecutor {
    private final SYVAZADuel plugin;

    public IgnoreCommand(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessages().send(sender, "&cPlayers only.");
            return true;
        }
        if (args.length == 0) {
            plugin.getMessages().send(player, "/ignore <player> | /ignore list");
            return true;
        }
        IgnoreManager ignores = plugin.getIgnoreManager();
        // "list" is checked before any name lookup and in any case, so it always means the
        // listing.
        if (args[0].equalsIgnoreCase("list")) {
            plugin.getMessages().send(player, "&aIgnored players:");
            for (UUID uuid : ignores.getIgnored(player.getUniqueId())) {
                plugin.getMessages().sendLine(player, " &7- &f" + Bukkit.getOfflinePlayer(uuid).getName());
            }
            return true;
        }
        // Only online players can be toggled, so an offline player shown in the list can't be
        // unignored until they are online again.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            plugin.getMessages().sendFormat(player, "errors.player-not-found");
            return true;
        }
        // The same command ignores and unignores.
        if (ignores.isIgnored(player.getUniqueId(), target.getUniqueId())) {
            ignores.unignore(player.getUniqueId(), target.getUniqueId());
            plugin.getMessages().send(player, "&aYou no longer ignore &f" + target.getName() + "&a.");
        } else {
            ignores.ignore(player.getUniqueId(), target.getUniqueId());
            plugin.getMessages().send(player, "&cYou now ignore &f" + target.getName() + "&c.");
        }
        return true;
    }
}
