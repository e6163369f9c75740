/*
 * Decides how handleDeath ends a match: last player or last team standing.
 */
package com.syvaza.duel.party;

public enum PartyMode {
    FFA,
    TEAM_BATTLE
}
