/*
 * Holds a resolved rank; displayName writes divisions 1 to 3 as Roman numerals, e.g. "Rookie II".
 */
package com.syvaza.duel.rank;

public record RankTier(String rankId, String rankName, int division, int minElo, boolean grandmaster) {
    public String displayName() {
        String[] roman = {"", "I", "II", "III"};
        String div = (division >= 1 && division <= 3) ? roman[division] : String.valueOf(division);
        return rankName + " " + div;
    }
}
