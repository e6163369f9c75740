/*
 * Reads leaderboard category names from config. It prints the top ten of one category, fetched
 * from storage through a future, to a player or the console.
 */
package com.syvaza.duel.leaderboard;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.storage.Storage;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LeaderboardManager {

    private final SYVAZADuel plugin;

    public LeaderboardManager(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    public List<String> getCategories() {
        return plugin.getConfig().getStringList("leaderboards.categories");
    }

    /**
     * Prints the top ten of a category as chat lines. A null viewer means the console.
     */
    public void show(Player viewer, String category) {
        CommandSender target = viewer != null ? viewer : Bukkit.getConsoleSender();
        plugin.getStorage().getLeaderboard(category, 10).thenAccept(entries -> {
            // Underscores in the category become spaces in the header, e.g. "best_streak" reads
            // "best streak".
            plugin.getMessages().send(target, "&b&lLeaderboard &7- &f" + category.replace("_", " "));
            int rank = 1;
            for (Storage.LeaderboardEntry entry : entries) {
                // rank++ is read before it rises, so the first entry is #1. The order storage
                // returns decides the ranking.
                plugin.getMessages().sendLine(target, " &e#" + rank++ + " &f" + entry.name() + " &7- &a" + entry.value());
            }
        });
    }
}
