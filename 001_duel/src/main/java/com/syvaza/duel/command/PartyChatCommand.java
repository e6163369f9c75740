/*
 * Shortcut for party chat: /pc joins all its arguments with single spaces and hands the text to
 * PartyManager.chat. "/party chat" makes the same call with its first argument dropped.
 */
package com.syvaza.duel.command;

import com.syvaza.duel.SYVAZADuel;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PartyChatCommand implements CommandExecutor {
    private final SYVAZADuel plugin;

    public PartyChatCommand(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessages().send(sender, "&cPlayers only.");
            return true;
        }
        // With no words there is nothing to send, so only the usage line is shown.
        if (args.length == 0) {
            plugin.getMessages().send(player, "/pc <message>");
            return true;
        }
        plugin.getPartyManager().chat(player, String.join(" ", args));
        return true;
    }
}
