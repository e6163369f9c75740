/*
 * Duel phases: pre-round countdown, active fight, and final end.
 */
package com.syvaza.duel.match;

public enum MatchState {
    COUNTDOWN,
    FIGHTING,
    ENDED
}
