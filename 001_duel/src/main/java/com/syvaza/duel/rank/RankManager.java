/*
 * Maps an Elo value to a rank tier by walking the configured ranks in order. Ordinary ranks are
 * scanned fully, and every threshold reached replaces the current best, so later ranks and higher
 * divisions win. A special rank returns at once for a top player with a positive ratio whose elo
 * meets that rank's first threshold. Below every threshold the result is Rookie division 1 with
 * minimum 0.
 */
package com.syvaza.duel.rank;

import com.syvaza.duel.config.ConfigManager;

import java.util.List;

public class RankManager {

    private final ConfigManager configManager;

    public RankManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public RankTier getRank(int elo, String gamemode, boolean isTopPlayer, boolean positiveRatio) {
        RankTier best = new RankTier("rookie", "Rookie", 1, 0, false);

        for (ConfigManager.RankConfig rank : configManager.getRanks()) {
            if (rank.special()) {
                // Grandmaster: only for top elo player with positive win/loss
                if (isTopPlayer && positiveRatio && elo >= rank.thresholds().get(0)) {
                    int div = divisionForElo(elo, rank.thresholds());
                    // If div is 2, minElo is the second threshold; the max guards the index when
                    // div is 1.
                    return new RankTier(rank.id(), rank.name(), div, rank.thresholds().get(Math.max(0, div - 1)), true);
                }
                continue;
            }
            for (int i = 0; i < rank.thresholds().size(); i++) {
                if (elo >= rank.thresholds().get(i)) {
                    best = new RankTier(rank.id(), rank.name(), i + 1, rank.thresholds().get(i), false);
                }
            }
        }
        return best;
    }

    private int divisionForElo(int elo, List<Integer> thresholds) {
        int div = 1;
        for (int i = 0; i < thresholds.size(); i++) {
            if (elo >= thresholds.get(i)) div = i + 1;
        }
        return div;
    }
}
