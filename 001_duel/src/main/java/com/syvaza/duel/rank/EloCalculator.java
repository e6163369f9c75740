/*
 * Applies the Elo formula to one decided match using the K factor from config. It returns the two
 * new ratings, each floored at zero, and the rounded change for each side.
 */
package com.syvaza.duel.rank;

import com.syvaza.duel.config.ConfigManager;

public class EloCalculator {

    private final ConfigManager configManager;

    public EloCalculator(ConfigManager configManager) {
        this.configManager = configManager;
    }

    // Returns [newWinnerElo, newLoserElo, eloGainWinner, eloLossLoser]
    public int[] calculate(int winnerElo, int loserElo) {
        int k = configManager.getKFactor();
        // Equal ratings give an expected score of 0.5 for each side. With k = 32, the winner gains
        // 16 and loserLoss is -16; loserLoss is always zero or negative.
        double expectedWinner = 1.0 / (1.0 + Math.pow(10.0, (loserElo - winnerElo) / 400.0));
        double expectedLoser = 1.0 - expectedWinner;

        int winnerGain = (int) Math.round(k * (1.0 - expectedWinner));
        int loserLoss  = (int) Math.round(k * (0.0 - expectedLoser));

        int newWinner = Math.max(0, winnerElo + winnerGain);
        int newLoser  = Math.max(0, loserElo + loserLoss);

        // The last two values are taken before the zero floor, so they can differ from the actual
        // change when a rating was clamped.
        return new int[]{newWinner, newLoser, winnerGain, loserLoss};
    }
}
