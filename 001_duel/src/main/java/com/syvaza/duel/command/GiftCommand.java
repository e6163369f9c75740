/*
 * Answers /gift with the store link from config key links.store and names the chosen player.
 * Nothing is bought or stored here; the target only has to be online so the name can be checked.
 */
package com.syvaza.duel.command;

import com.syvaza.duel.SYVAZADuel;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Gifts are bought in the store; this points the player at the store link for the chosen player.
 */
public class GiftCommand implements CommandExecutor {
    private final SYVAZADuel plugin;

    public GiftCommand(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessages().send(sender, "&cPlayers only.");
            return true;
        }
        if (args.length == 0) {
            plugin.getMessages().send(player, "/gift <player>");
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            plugin.getMessages().sendFormat(player, "errors.player-not-found");
            return true;
        }
        // A missing links.store key yields an empty string, so the message then ends after "at"
        // with no link.
        plugin.getMessages().send(player, "&aBuy a gift for &f" + target.getName() + " &aat &b"
                + plugin.getConfig().getString("links.store", ""));
        return true;
    }
}
