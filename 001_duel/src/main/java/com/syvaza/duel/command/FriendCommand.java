/*
 * Handles /friend for players. "list" and "requests" need no target, while add, accept, deny and
 * remove resolve args[1] to an online player and pass both players to FriendManager. The requests
 * listing reads storage through a future and prints inside its callback, so its header and names
 * arrive after onCommand has returned. Every path returns true, so wrong input gets a message here
 * rather than Bukkit's usage text.
 */
package com.syvaza.duel.command;

import com.syvaza.duel.SYVAZADuel;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class FriendCommand implements CommandExecutor {
    private final SYVAZADuel plugin;

    public FriendCommand(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessages().send(sender, "&cPlayers only.");
            return true;
        }
        if (args.length == 0) {
            plugin.getMessages().send(player, "/friend add|accept|deny|remove <player> | /friend list | /friend requests");
            return true;
        }
        // Lower-casing lets every subcommand match in any case, so "LIST" also lists friends.
        String sub = args[0].toLowerCase();
        if (sub.equals("list")) {
            plugin.getFriendManager().listFriends(player);
            return true;
        }
        if (sub.equals("requests")) {
            // Requests are stored on the receiving player.
            plugin.getStorage().getFriendRequests(player.getUniqueId()).thenAccept(requests -> {
                plugin.getMessages().send(player, "&aFriend requests:");
                for (UUID uuid : requests) {
                    plugin.getMessages().sendLine(player, " &7- &f" + Bukkit.getOfflinePlayer(uuid).getName());
                }
            });
            return true;
        }
        // An unknown subcommand with no second argument gets a usage line built from what was
        // typed, such as "/friend foo <player>". With an online target it reaches the switch
        // default instead.
        if (args.length < 2) {
            plugin.getMessages().send(player, "/friend " + sub + " <player>");
            return true;
        }
        // Exact-name lookup covers online players only, so an offline player can't be named here.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            plugin.getMessages().sendFormat(player, "errors.player-not-found");
            return true;
        }
        switch (sub) {
            case "add" -> plugin.getFriendManager().sendRequest(player, target);
            case "accept" -> plugin.getFriendManager().accept(player, target);
            case "deny" -> plugin.getFriendManager().deny(player, target);
            case "remove" -> plugin.getFriendManager().remove(player, target);
            default -> plugin.getMessages().send(player, "Unknown subcommand.");
        }
        return true;
    }
}
