/*
 * Shows a player's stats: region, global wins and losses, win streaks, and each configured
 * gamemode's Elo with its rank tier. Online targets use the profile manager's loaded profile at
 * once. Other names are loaded from storage asynchronously, and both the result and any failure go
 * through TaskUtil.sync before messages are sent.
 */
package com.syvaza.duel.command;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.profile.PlayerProfile;
import com.syvaza.duel.rank.RankTier;
import com.syvaza.duel.util.TaskUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StatsCommand implements CommandExecutor {
    private final SYVAZADuel plugin;

    public StatsCommand(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Without an argument, the sender's own name is used. For the console this is the
        // console's name, which then goes to the storage lookup like any offline name.
        String targetName = args.length > 0 ? args[0] : sender.getName();
        Player online = Bukkit.getPlayerExact(targetName);
        if (online != null) {
            show(sender, plugin.getProfileManager().require(online));
            return true;
        }
        // The command returns true before the load finishes, and the sender hears back later. An
        // empty result gets the player-not-found error.
        plugin.getStorage().loadProfileByName(targetName).thenAccept(opt -> TaskUtil.sync(plugin, () -> {
            if (opt.isEmpty()) {
                plugin.getMessages().sendFormat(sender, "errors.player-not-found");
                return;
            }
            show(sender, opt.get());
        })).exceptionally(ex -> {
            TaskUtil.sync(plugin, () -> plugin.getMessages().send(sender, "&cCould not load stats for &f" + targetName + "&c."));
            return null;
        });
        return true;
    }

    private void show(CommandSender sender, PlayerProfile profile) {
        plugin.getMessages().send(sender, "&bStats for &f" + profile.getName());
        plugin.getMessages().sendLine(sender, " &7Region: &f" + profile.getRegion().toUpperCase());
        plugin.getMessages().sendLine(sender, " &7Wins: &a" + profile.getGlobalWins() + " &7Losses: &c" + profile.getGlobalLosses());
        plugin.getMessages().sendLine(sender, " &7Win Streak: &e" + profile.getWinStreak() + " &7Best: &e" + profile.getBestWinStreak());
        // Prints one line per configured gamemode, in the key order of the game-mode map.
        for (String gm : plugin.getConfigManager().getGameModes().keySet()) {
            int elo = profile.getElo(gm);
            RankTier rank = plugin.getRankManager().getRank(elo, gm, false, false);
            plugin.getMessages().sendLine(sender,
                    " &7" + plugin.getGameModeManager().getDisplayName(gm) + ": &e" + elo + " &7(" + rank.displayName() + ")");
        }
    }
}
