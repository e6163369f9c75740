/*
 * Opens the leaderboard GUI for a category, defaulting to global_elo, when a player runs it. For
 * console senders it asks the leaderboard manager to show that category instead.
 */
package com.syvaza.duel.command;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.gui.LeaderboardGui;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LeaderboardsCommand implements CommandExecutor {
    private final SYVAZADuel plugin;

    public LeaderboardsCommand(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String category = args.length > 0 ? args[0] : "global_elo";
        if (sender instanceof Player player) {
            plugin.getGuiManager().open(player, new LeaderboardGui(plugin, player, category));
        } else {
            // A console sender has no player, so null is passed as the viewer.
            plugin.getLeaderboardManager().show(null, category);
        }
        return true;
    }
}
