/*
 * Runs each duel from pairing to teardown: startMatch or startDirectDuel registers a DuelMatch
 * under both player UUIDs and in the active list, and startCountdown schedules countdown messages
 * and then beginFight. handleDeath scores each round and either schedules the next beginFight or
 * calls endMatch. endMatch unregisters the match and marks it FINISHED, which makes any beginFight
 * task still pending return at once. For a ranked match with a winner it then adjusts ratings, and
 * it sends both players back to their saved lobby spot with lobby items. Deferred work goes
 * through ServerTasks.runLater, with delays in ticks.
 */
package com.syvaza.duel.fabric.match;

import com.syvaza.duel.fabric.ModContext;
import com.syvaza.duel.fabric.arena.ArenaInstance;
import com.syvaza.duel.fabric.profile.PlayerProfile;
import com.syvaza.duel.fabric.queue.QueueEntry;
import com.syvaza.duel.fabric.queue.QueueType;
import com.syvaza.duel.fabric.util.ServerTasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1934;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Match lifecycle — countdown, rounds, endings, elo.
 */
public final class MatchManager {

	private final ModContext ctx;
	/**
	 * Both participants map to the same DuelMatch, and an entry here is what isInMatch checks.
	 */
	private final Map<UUID, DuelMatch> playerMatches = new ConcurrentHashMap<>();
	private final List<DuelMatch> activeMatches = Collections.synchronizedList(new ArrayList<>());

	public MatchManager(ModContext ctx) {
		this.ctx = ctx;
	}

	public boolean isInMatch(class_3222 player) {
		return playerMatches.containsKey(player.method_5667());
	}

	public DuelMatch getMatch(class_3222 player) {
		return playerMatches.get(player.method_5667());
	}

	public DuelMatch getMatch(UUID uuid) {
		return playerMatches.get(uuid);
	}

	public boolean hasActiveMatches() {
		return !activeMatches.isEmpty();
	}

	/**
	 * Does nothing if either player is already in a match; otherwise wraps both players in fresh
	 * QueueEntry objects stamped with the current time.
	 */
	public void startDirectDuel(class_3222 p1, class_3222 p2, String gamemode, QueueType type) {
		if (isInMatch(p1) || isInMatch(p2)) {
			return;
		}
		startMatch(
			new QueueEntry(p1.method_5667(), gamemode, type, System.currentTimeMillis(), p1.field_13987.method_52405()),
			new QueueEntry(p2.method_5667(), gamemode, type, System.currentTimeMillis(), p2.field_13987.method_52405()));
	}

	public void startMatch(QueueEntry entry1, QueueEntry entry2) {
		class_3222 p1 = ServerTasks.findPlayer(ctx.getServer(), entry1.uuid());
		class_3222 p2 = ServerTasks.findPlayer(ctx.getServer(), entry2.uuid());
		if (p1 == null || p2 == null) {
			return;
		}

		// Both players leave their queues before the arena is built, so if no arena is available
		// they are out of the queue and receive only the error message.
		ctx.getQueueManager().leaveQueue(p1);
		ctx.getQueueManager().leaveQueue(p2);

		ArenaInstance arena = ctx.getArenaManager().createInstance(entry1.gamemode());
		if (arena == null) {
			ctx.getMessages().sendFormat(p1, "errors.arena-unavailable");
			ctx.getMessages().sendFormat(p2, "errors.arena-unavailable");
			return;
		}

		int rounds = ctx.getConfigManager().getDefaultRounds();
		// Gamemode and queue type come from entry1 only; entry2's values are not read.
		DuelMatch match = new DuelMatch(UUID.randomUUID(), p1.method_5667(), p2.method_5667(),
			entry1.gamemode(), entry1.type(), arena, rounds);
		activeMatches.add(match);
		playerMatches.put(p1.method_5667(), match);
		playerMatches.put(p2.method_5667(), match);

		// Lobby positions are saved before anything moves the players, so restoreLobby can return
		// them there.
		match.saveLobby(p1);
		match.saveLobby(p2);
		ctx.getKitManager().clearInventory(p1);
		ctx.getKitManager().clearInventory(p2);

		ctx.getMessages().sendFormat(p1, "queue.match-found");
		ctx.getMessages().sendFormat(p2, "queue.match-found");
		ctx.getMessages().send(p1, "&7First to &f" + rounds + " &7(FT" + rounds + ")");
		ctx.getMessages().send(p2, "&7First to &f" + rounds + " &7(FT" + rounds + ")");

		startCountdown(match, true);
	}

	private void startCountdown(DuelMatch match, boolean resetArena) {
		match.setState(MatchState.COUNTDOWN);
		int seconds = ctx.getConfigManager().getInt("arena.countdown-seconds", 5);

		// With the default 5 seconds, messages for 5, 4, 3, 2 and 1 are scheduled at 0, 20, 40, 60
		// and 80 ticks, and beginFight at 100, one step per second at 20 ticks each.
		for (int i = seconds; i >= 1; i--) {
			final int remaining = i;
			int delay = (seconds - i) * 20;
			ServerTasks.runLater(ctx.getServer(), () -> {
				class_3222 p1 = ServerTasks.findPlayer(ctx.getServer(), match.player1());
				class_3222 p2 = ServerTasks.findPlayer(ctx.getServer(), match.player2());
				if (p1 != null) {
					ctx.getMessages().sendFormat(p1, "match.countdown", "%seconds%", String.valueOf(remaining));
				}
				if (p2 != null) {
					ctx.getMessages().sendFormat(p2, "match.countdown", "%seconds%", String.valueOf(remaining));
				}
			}, delay);
		}

		ServerTasks.runLater(ctx.getServer(), () -> beginFight(match, resetArena), seconds * 20);
	}

	private void beginFight(DuelMatch match, boolean resetArena) {
		// The match may have ended while this task was scheduled
		if (match.state() == MatchState.FINISHED) {
			return;
		}
		class_3222 p1 = ServerTasks.findPlayer(ctx.getServer(), match.player1());
		class_3222 p2 = ServerTasks.findPlayer(ctx.getServer(), match.player2());
		// If either player can no longer be found, the match ends with no winner, so no ratings
		// change.
		if (p1 == null || p2 == null) {
			endMatch(match, null);
			return;
		}
		// A player still dead is waited for, so the arena, kit and heal reach them after respawn.
		if (p1.method_29504() || p2.method_29504()) {
			ServerTasks.runLater(ctx.getServer(), () -> beginFight(match, resetArena), 20);
			return;
		}

		// Every caller in this class passes true, so the arena resets whenever
		// "arena.reset-between-rounds" is true or unset.
		if (resetArena && ctx.getConfigManager().getBoolean("arena.reset-between-rounds", true)) {
			match.arena().reset();
		}

		teleportToArena(p1, match.arena().spawn1(), match.arena().level());
		teleportToArena(p2, match.arena().spawn2(), match.arena().level());

		// Kits are applied after teleporting, and both players get game mode field_9215 before the
		// state becomes FIGHTING, which is when deaths start to count.
		ctx.getKitManager().applyKit(p1, match.gamemode());
		ctx.getKitManager().applyKit(p2, match.gamemode());
		p1.method_7336(class_1934.field_9215);
		p2.method_7336(class_1934.field_9215);

		match.setState(MatchState.FIGHTING);
		ctx.getMessages().sendFormat(p1, "match.start");
		ctx.getMessages().sendFormat(p2, "match.start");
	}

	private void teleportToArena(class_3222 player, class_243 pos, class_3218 level) {
		player.method_14251(level, pos.field_1352, pos.field_1351, pos.field_1350,
			player.method_36454(), player.method_36455());
	}

	public void handleDeath(class_3222 dead) {
		DuelMatch match = getMatch(dead);
		// A death during COUNTDOWN or ROUND_END, or outside any match, scores nothing.
		if (match == null || match.state() != MatchState.FIGHTING) {
			return;
		}

		UUID winner = match.opponent(dead.method_5667());
		if (winner == null) {
			return;
		}

		if (winner.equals(match.player1())) {
			match.addScore1();
		} else {
			match.addScore2();
		}

		class_3222 winnerPlayer = ServerTasks.findPlayer(ctx.getServer(), winner);
		// The score always shows player1 first, e.g. "2-1", whichever side won the round.
		String score = match.score1() + "-" + match.score2();
		ctx.getMessages().sendFormat(dead, "match.round-won-other", "%player%",
			winnerPlayer != null ? winnerPlayer.method_7334().getName() : "?", "%score%", score);
		if (winnerPlayer != null) {
			ctx.getMessages().sendFormat(winnerPlayer, "match.round-won-self", "%score%", score);
		}

		// The match ends as soon as either score reaches roundsToWin, so with 3 rounds a 3-1 lead
		// ends it. Otherwise ROUND_END blocks further scoring until beginFight sets FIGHTING
		// again.
		if (match.score1() >= match.roundsToWin() || match.score2() >= match.roundsToWin()) {
			endMatch(match, winner);
		} else {
			match.setState(MatchState.ROUND_END);
			// After 60 ticks, both living players are healed to max and food is set to 20. The next
			// round then begins with no countdown, once a dead player has respawned.
			ServerTasks.runLater(ctx.getServer(), () -> {
				class_3222 p1 = ServerTasks.findPlayer(ctx.getServer(), match.player1());
				class_3222 p2 = ServerTasks.findPlayer(ctx.getServer(), match.player2());
				if (p1 != null && !p1.method_29504()) {
					p1.method_6033(p1.method_6063());
					p1.method_7344().method_7580(20);
				}
				if (p2 != null && !p2.method_29504()) {
					p2.method_6033(p2.method_6063());
					p2.method_7344().method_7580(20);
				}
				beginFight(match, true);
			}, 60);
		}
	}

	/**
	 * A null winner skips rating changes, as does an unranked match.
	 */
	public void endMatch(DuelMatch match, UUID winnerUuid) {
		match.setState(MatchState.FINISHED);
		playerMatches.remove(match.player1());
		playerMatches.remove(match.player2());
		activeMatches.remove(match);

		// restoreLobby skips any player that is not found, and that player gets no lobby items.
		class_3222 p1 = ServerTasks.findPlayer(ctx.getServer(), match.player1());
		class_3222 p2 = ServerTasks.findPlayer(ctx.getServer(), match.player2());

		if (winnerUuid != null && match.queueType() == QueueType.RANKED) {
			applyElo(match, winnerUuid);
		}

		restoreLobby(p1, match);
		restoreLobby(p2, match);

		if (p1 != null) {
			ctx.getLobbyManager().giveLobbyItems(p1);
		}
		if (p2 != null) {
			ctx.getLobbyManager().giveLobbyItems(p2);
		}
	}

	/**
	 * The leaving player's opponent is recorded as the winner, so in a ranked match the leaver
	 * loses rating as long as both players can still be found.
	 */
	public void forceLeave(class_3222 player) {
		DuelMatch match = getMatch(player);
		if (match == null) {
			return;
		}
		UUID winner = match.opponent(player.method_5667());
		endMatch(match, winner);
	}

	private void applyElo(DuelMatch match, UUID winnerUuid) {
		int kFactor = ctx.getConfigManager().getInt("elo.k-factor", 32);
		int starting = ctx.getConfigManager().getStartingElo();
		class_3222 p1 = ServerTasks.findPlayer(ctx.getServer(), match.player1());
		class_3222 p2 = ServerTasks.findPlayer(ctx.getServer(), match.player2());
		// Ratings and win/loss counts change only when both players are found.
		if (p1 == null || p2 == null) {
			return;
		}

		PlayerProfile prof1 = ctx.getProfileManager().getOrCreate(p1.method_5667(), p1.method_7334().getName());
		PlayerProfile prof2 = ctx.getProfileManager().getOrCreate(p2.method_5667(), p2.method_7334().getName());

		int elo1 = prof1.getElo(match.gamemode(), starting);
		int elo2 = prof2.getElo(match.gamemode(), starting);
		// With 1200 against 1000, expected1 is 1/(1+10^-0.5), about 0.76. A p1 win with K 32 then
		// gives 1200 + 32·0.24, about 1208, while p2 drops to 992.
		double expected1 = 1.0 / (1.0 + Math.pow(10, (elo2 - elo1) / 400.0));
		double expected2 = 1.0 - expected1;

		boolean p1Won = winnerUuid.equals(match.player1());
		// Each new rating is rounded on its own, so the two changes need not sum to exactly zero.
		int newElo1 = (int) Math.round(elo1 + kFactor * ((p1Won ? 1 : 0) - expected1));
		int newElo2 = (int) Math.round(elo2 + kFactor * ((p1Won ? 0 : 1) - expected2));

		prof1.setElo(match.gamemode(), newElo1);
		prof2.setElo(match.gamemode(), newElo2);

		if (p1Won) {
			prof1.addWin(match.gamemode());
			prof2.addLoss(match.gamemode());
			// With a positive K, both the win and the loss message show the size of the change as
			// a positive number.
			ctx.getMessages().sendFormat(p1, "match.win", "%elo%", String.valueOf(newElo1 - elo1));
			ctx.getMessages().sendFormat(p2, "match.loss", "%elo%", String.valueOf(elo2 - newElo2));
		} else {
			prof2.addWin(match.gamemode());
			prof1.addLoss(match.gamemode());
			ctx.getMessages().sendFormat(p2, "match.win", "%elo%", String.valueOf(newElo2 - elo2));
			ctx.getMessages().sendFormat(p1, "match.loss", "%elo%", String.valueOf(elo1 - newElo1));
		}

		ctx.getProfileManager().save(prof1);
		ctx.getProfileManager().save(prof2);
	}

	/**
	 * Falls back to the spawn manager's spawn when no lobby level or position was saved for this
	 * player.
	 */
	private void restoreLobby(class_3222 player, DuelMatch match) {
		if (player == null) {
			return;
		}
		ctx.getKitManager().clearInventory(player);
		class_3218 level = match.lobbyLevel(player.method_5667());
		class_243 pos = match.lobbyPos(player.method_5667());
		if (level != null && pos != null) {
			player.method_14251(level, pos.field_1352, pos.field_1351, pos.field_1350,
				player.method_36454(), player.method_36455());
		} else {
			ctx.getSpawnManager().teleportToSpawn(player);
		}
		player.method_6033(player.method_6063());
		player.method_7344().method_7580(20);
		player.method_7336(class_1934.field_9215);
	}
}
