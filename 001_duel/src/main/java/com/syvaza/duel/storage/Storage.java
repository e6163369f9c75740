/*
 * Declares the persistence contract for duels, covering players, elo, match history, friends,
 * friend requests, kits, link codes, punishments and name lookup. Every data method returns a
 * CompletableFuture, while init and close run synchronously and bracket all other calls. The
 * nested records carry results and inputs across the interface.
 */
package com.syvaza.duel.storage;

import com.syvaza.duel.profile.PlayerProfile;
import com.syvaza.duel.profile.PlayerSettings;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Abstract storage interface — implemented by DatabaseManager (MySQL/SQLite)
 * and FileStorage (JSON fallback).
 */
public interface Storage {

    /**
     * Must run before any other call; FileStorage sets its file paths here.
     */
    void init();
    /**
     * Called last; FileStorage waits here for queued writes before stopping.
     */
    void close();

    // --- Players ---
    CompletableFuture<PlayerProfile> loadProfile(UUID uuid, String name);
    CompletableFuture<Void> saveProfile(PlayerProfile profile);
    CompletableFuture<Void> saveSettings(UUID uuid, PlayerSettings settings);

    // --- Elo ---
    CompletableFuture<Void> updateElo(UUID uuid, String gamemode, int newElo, int wins, int losses);
    CompletableFuture<Map<String, Integer>> getEloMap(UUID uuid);
    /**
     * The category selects the ranked value, such as wins, kills, global_elo, win_streak or a mode
     * name followed by _elo in FileStorage.
     */
    CompletableFuture<List<LeaderboardEntry>> getLeaderboard(String category, int limit);

    // --- Match History ---
    CompletableFuture<Void> recordMatch(MatchRecord record);
    CompletableFuture<List<MatchRecord>> getMatchHistory(String playerName, int limit);

    // --- Friends ---
    CompletableFuture<Void> addFriend(UUID uuid, UUID friendUuid);
    CompletableFuture<Void> removeFriend(UUID uuid, UUID friendUuid);
    CompletableFuture<List<UUID>> getFriends(UUID uuid);
    /**
     * The request is filed under the recipient (to) and names the sender (from).
     */
    CompletableFuture<Void> addFriendRequest(UUID from, UUID to);
    CompletableFuture<Void> removeFriendRequest(UUID from, UUID to);
    CompletableFuture<List<UUID>> getFriendRequests(UUID uuid);

    // --- Kits ---
    CompletableFuture<Void> saveKit(UUID uuid, String gamemode, String kitData);
    CompletableFuture<String> loadKit(UUID uuid, String gamemode);
    CompletableFuture<Void> deleteKit(UUID uuid, String gamemode);

    // --- Link Codes ---
    CompletableFuture<Void> saveLinkCode(UUID uuid, String code, long expiresAt);
    /**
     * Empty when the code is unknown or expired.
     */
    CompletableFuture<Optional<UUID>> getUuidByLinkCode(String code);

    // --- Punishments ---
    CompletableFuture<Void> addPunishment(UUID uuid, String type, String reason, long expiresAt, String staff);
    /**
     * Returns only entries that are permanent or not yet expired.
     */
    CompletableFuture<List<PunishmentRecord>> getActivePunishments(UUID uuid);

    // --- Name Lookup ---
    CompletableFuture<Optional<PlayerProfile>> loadProfileByName(String name);

    // --- DTOs ---
    record LeaderboardEntry(String name, int value, String extra, String uuid) {
        /**
         * Fills uuid with "" for entries that have no player id.
         */
        public LeaderboardEntry(String name, int value, String extra) {
            this(name, value, extra, "");
        }
    }
    /**
     * The id is required, since FileStorage converts it with toString when saving and parses it
     * back on load.
     */
    record MatchRecord(UUID id, String winner, String loser, String gamemode, String arena,
                       int winnerEloChange, int loserEloChange, long durationMs, long playedAt, boolean ranked) {}
    /**
     * In FileStorage, an expiresAt of 0 marks a permanent punishment.
     */
    record PunishmentRecord(UUID uuid, String type, String reason, long expiresAt, String staff) {}
}
