/*
 * Phases a DuelMatch moves through, each set by MatchManager.
 */
package com.syvaza.duel.fabric.match;

public enum MatchState {
	COUNTDOWN,
	FIGHTING,
	ROUND_END,
	FINISHED
}
