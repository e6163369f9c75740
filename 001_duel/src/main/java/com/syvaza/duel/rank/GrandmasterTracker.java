/*
 * Tracks, for each configured gamemode, the UUID of the player ranked first on that gamemode's Elo
 * leaderboard, and uses it when resolving a rank tier. The constructor starts an async timer that
 * calls recompute after 200 ticks and then every 6000. recompute asks storage for one leaderboard
 * entry per gamemode and records it only if a player with exactly that name is online. Otherwise
 * the previously recorded holder stays. resolveRank gathers elo, a wins-versus-losses flag and the
 * top-player flag, then hands them to the rank manager.
 */
package com.syvaza.duel.rank;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.profile.PlayerProfile;
import com.syvaza.duel.util.TaskUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class GrandmasterTracker {

    private final SYVAZADuel plugin;
    // gamemode -> uuid of top player
    private final Map<String, UUID> topPlayerByGamemode = new ConcurrentHashMap<>();

    public GrandmasterTracker(SYVAZADuel plugin) {
        this.plugin = plugin;
        // Recompute every 5 minutes
        TaskUtil.runTimerAsync(plugin, this::recompute, 200L, 6000L);
    }

    public void recompute() {
        for (String gamemode : plugin.getConfigManager().getGameModes().keySet()) {
            plugin.getStorage().getLeaderboard(gamemode + "_elo", 1).thenAccept(entries -> {
                if (entries.isEmpty()) return;
                Player top = Bukkit.getPlayerExact(entries.get(0).name());
                if (top == null) return;
                topPlayerByGamemode.put(gamemode, top.getUniqueId());
            });
        }
    }

    public boolean isTopPlayer(UUID uuid, String gamemode) {
        // With no entry for the gamemode the lookup is null, and equals returns false.
        return uuid.equals(topPlayerByGamemode.get(gamemode));
    }

    public RankTier resolveRank(PlayerProfile profile, String gamemode) {
        int elo = profile.getElo(gamemode);
        int wins = profile.getWins(gamemode);
        int losses = profile.getLosses(gamemode);
        // A ratio counts as positive only when wins are strictly greater than losses, so 5-5 is
        // not positive.
        boolean positiveRatio = wins > losses;
        boolean top = isTopPlayer(profile.getUuid(), gamemode);
        return plugin.getRankManager().getRank(elo, gamemode, top, positiveRatio);
    }
}
