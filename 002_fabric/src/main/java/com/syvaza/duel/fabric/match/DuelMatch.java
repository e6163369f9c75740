/*
 * Holds one duel between two player UUIDs: the fixed match data, a round score per player, the
 * current MatchState, and each player's position and level from before the match. MatchManager
 * creates it, raises the scores, moves the state and reads the saved lobby spots when it sends
 * players back.
 */
package com.syvaza.duel.fabric.match;

import com.syvaza.duel.fabric.arena.ArenaInstance;
import com.syvaza.duel.fabric.queue.QueueType;

import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Runtime duel instance.
 */
public final class DuelMatch {

	private final UUID id;
	private final UUID player1;
	private final UUID player2;
	private final String gamemode;
	private final QueueType queueType;
	private final ArenaInstance arena;
	/**
	 * Rounds a player must win; this class never compares the scores to it, MatchManager does.
	 */
	private final int roundsToWin;
	private int score1;
	private int score2;
	/**
	 * A new match starts in COUNTDOWN.
	 */
	private MatchState state = MatchState.COUNTDOWN;

	private class_243 lobbyPos1;
	private class_3218 lobbyLevel1;
	private class_243 lobbyPos2;
	private class_3218 lobbyLevel2;

	public DuelMatch(UUID id, UUID player1, UUID player2, String gamemode,
			QueueType queueType, ArenaInstance arena, int roundsToWin) {
		this.id = id;
		this.player1 = player1;
		this.player2 = player2;
		this.gamemode = gamemode;
		this.queueType = queueType;
		this.arena = arena;
		this.roundsToWin = roundsToWin;
	}

	public UUID id() {
		return id;
	}

	public UUID player1() {
		return player1;
	}

	public UUID player2() {
		return player2;
	}

	public String gamemode() {
		return gamemode;
	}

	public QueueType queueType() {
		return queueType;
	}

	public ArenaInstance arena() {
		return arena;
	}

	public int roundsToWin() {
		return roundsToWin;
	}

	public int score1() {
		return score1;
	}

	public int score2() {
		return score2;
	}

	public MatchState state() {
		return state;
	}

	public void setState(MatchState state) {
		this.state = state;
	}

	public void addScore1() {
		score1++;
	}

	public void addScore2() {
		score2++;
	}

	public boolean contains(UUID uuid) {
		return player1.equals(uuid) || player2.equals(uuid);
	}

	/**
	 * Returns the other participant, or null when the UUID belongs to neither player.
	 */
	public UUID opponent(UUID uuid) {
		if (player1.equals(uuid)) {
			return player2;
		}
		if (player2.equals(uuid)) {
			return player1;
		}
		return null;
	}

	/**
	 * Any UUID other than player1 is stored in the player2 slots, so only a participant may be
	 * passed here.
	 */
	public void saveLobby(class_3222 player) {
		if (player.method_5667().equals(player1)) {
			lobbyPos1 = player.method_19538();
			lobbyLevel1 = player.method_51469();
		} else {
			lobbyPos2 = player.method_19538();
			lobbyLevel2 = player.method_51469();
		}
	}

	/**
	 * Any UUID other than player1 reads the player2 slot; the result is null if saveLobby never
	 * filled that slot.
	 */
	public class_243 lobbyPos(UUID uuid) {
		return player1.equals(uuid) ? lobbyPos1 : lobbyPos2;
	}

	public class_3218 lobbyLevel(UUID uuid) {
		return player1.equals(uuid) ? lobbyLevel1 : lobbyLevel2;
	}
}
