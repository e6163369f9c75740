/*
 * Holds the state of one two-player duel: the fixed player ids, gamemode, queue type, arena
 * instance and a round-win tally per player. It also holds a phase and a start time that
 * MatchManager changes as the match moves on. Players are stored by UUID and looked up through
 * Bukkit on each call, so the player getters return null while a player is offline.
 */
package com.syvaza.duel.match;

import com.syvaza.duel.arena.ArenaInstance;
import com.syvaza.duel.queue.QueueType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class DuelMatch {

    private final UUID id;
    private final UUID player1Id;
    private final UUID player2Id;
    private final String gamemode;
    private final QueueType type;
    private final ArenaInstance arenaInstance;
    private final int roundsToWin;
    /**
     * Both players are seeded with 0 in the constructor, so each starts with a key and a score of
     * zero.
     */
    private final Map<UUID, Integer> roundWins = new HashMap<>();
    private final String displayId;
    /**
     * A new match starts in COUNTDOWN because every round opens with a countdown before the fight.
     */
    private MatchState state = MatchState.COUNTDOWN;
    /**
     * Stays 0 until it is set; MatchManager reads 0 as never started and records a duration of
     * zero.
     */
    private long startedAt;

    public DuelMatch(UUID id, Player p1, Player p2, String gamemode, QueueType type, ArenaInstance arenaInstance, int roundsToWin, String displayId) {
        this.id = id;
        this.player1Id = p1.getUniqueId();
        this.player2Id = p2.getUniqueId();
        this.gamemode = gamemode;
        this.type = type;
        this.arenaInstance = arenaInstance;
        // Clamped so that a zero or negative value still needs one round win; for example, 0
        // becomes 1.
        this.roundsToWin = Math.max(1, roundsToWin);
        this.displayId = displayId;
        this.roundWins.put(player1Id, 0);
        this.roundWins.put(player2Id, 0);
    }

    public UUID getId() {
        return id;
    }

    public Player getPlayer1() {
        return Bukkit.getPlayer(player1Id);
    }

    public Player getPlayer2() {
        return Bukkit.getPlayer(player2Id);
    }

    public UUID getPlayer1Id() {
        return player1Id;
    }

    public UUID getPlayer2Id() {
        return player2Id;
    }

    public int getRoundsToWin() {
        return roundsToWin;
    }

    public int getRoundWins(UUID uuid) {
        // An id with no entry reads as 0 instead of null.
        return roundWins.getOrDefault(uuid, 0);
    }

    public void addRoundWin(UUID uuid) {
        // Adds 1 to the current count, or inserts 1 if the id had no entry.
        roundWins.merge(uuid, 1, Integer::sum);
    }

    public String roundScoreText() {
        // Always lists player 1 first, whoever reads it; for example, "2-1" when player 1 has two
        // round wins and player 2 has one.
        return getRoundWins(player1Id) + "-" + getRoundWins(player2Id);
    }

    public String getDisplayId() {
        return displayId;
    }

    public int getMyRoundWins(UUID viewer) {
        return getRoundWins(viewer);
    }

    /**
     * Returns 0 for a viewer outside this match, which looks the same as a real score of zero.
     */
    public int getOpponentRoundWins(UUID viewer) {
        if (player1Id.equals(viewer)) {
            return getRoundWins(player2Id);
        }
        if (player2Id.equals(viewer)) {
            return getRoundWins(player1Id);
        }
        return 0;
    }

    public UUID getOpponentId(UUID viewer) {
        if (player1Id.equals(viewer)) return player2Id;
        if (player2Id.equals(viewer)) return player1Id;
        // Null means the viewer is neither of the two players.
        return null;
    }

    public boolean containsPlayer(UUID uuid) {
        return player1Id.equals(uuid) || player2Id.equals(uuid);
    }

    public void saveLobbyState(Player player) {
    }

    public String getGamemode() {
        return gamemode;
    }

    public QueueType getType() {
        return type;
    }

    public ArenaInstance getArenaInstance() {
        return arenaInstance;
    }

    public MatchState getState() {
        return state;
    }

    public void setState(MatchState state) {
        this.state = state;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }
}
