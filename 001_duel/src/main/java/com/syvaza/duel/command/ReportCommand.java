/*
 * Handles /report by passing the reporter, the first argument as a raw name and the rest as the
 * reason to ReportManager.submit.
 */
package com.syvaza.duel.command;

import com.syvaza.duel.SYVAZADuel;

import java.util.Arrays;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ReportCommand implements CommandExecutor {
    private final SYVAZADuel plugin;

    public ReportCommand(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessages().send(sender, "&cPlayers only.");
            return true;
        }
        if (args.length < 2) {
            plugin.getMessages().send(player, "/report <player> <reason>");
            return true;
        }
        // Unlike the other commands, the name is not looked up here, so the target need not be
        // online at this point. Arguments from index 1 on are joined with spaces into the reason.
        plugin.getReportManager().submit(player, args[0], String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
        return true;
    }
}
