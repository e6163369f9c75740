/*
 * Keeps duel player records, match history, link codes and punishments as pretty-printed JSON
 * files under the plugin's data folder, using Gson. Each public operation is queued on one
 * single-thread executor, so tasks run one at a time in submission order and report through a
 * CompletableFuture. Player records are loaded into a concurrent cache on first use through
 * getOrCreate. Settings, elo, kit, friend-removal and getter calls act only on records already
 * cached, while the leaderboard and name lookup scan the files on disk. Match, link-code and
 * punishment files are read whole and rewritten whole on each change, and init must run first
 * because it sets every file path.
 */
package com.syvaza.duel.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.profile.PlayerProfile;
import com.syvaza.duel.profile.PlayerSettings;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * File-based storage fallback using JSON files.
 * Structure: data/players/<uuid>.json, data/matches.json, etc.
 */
public class FileStorage implements Storage {

    /**
     * Supplies the data folder, the logger and the config manager that gives the default region,
     * the game modes and the starting elo.
     */
    private final SYVAZADuel plugin;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * With one worker thread, read-modify-write tasks on a shared file cannot interleave within
     * this instance, and cached PlayerData objects are only changed on this thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds each loaded player record by UUID. This class only adds to it, so entries stay for the
     * life of the instance.
     */
    private final Map<UUID, PlayerData> cache = new ConcurrentHashMap<>();

    /**
     * All four paths are null until init runs. Player files are named after the UUID, as in
     * <uuid>.json.
     */
    private File playersDir;
    private File matchesFile;
    private File linkCodesFile;
    private File punishmentsFile;

    public FileStorage(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @Override
    public void init() {
        File dataDir = new File(plugin.getDataFolder(), "data");
        this.playersDir = new File(dataDir, "players");
        // Creating players also creates data, which is the parent of the other three files. Those
        // three files are only created on their first save.
        playersDir.mkdirs();
        this.matchesFile = new File(dataDir, "matches.json");
        this.linkCodesFile = new File(dataDir, "link_codes.json");
        this.punishmentsFile = new File(dataDir, "punishments.json");
        plugin.getLogger().info("Using file-based storage at " + dataDir.getAbsolutePath());
    }

    /**
     * Waits up to 30 seconds for queued work. If tasks take longer, close returns anyway without
     * cancelling them.
     */
    @Override
    public void close() {
        // Queued tasks still run before the executor stops, so writes still waiting at close are
        // performed.
        executor.shutdown();
        try {
            executor.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * An exception thrown inside fn completes the returned future exceptionally instead of
     * reaching the caller. After close, the executor rejects new tasks, so supplyAsync throws
     * RejectedExecutionException.
     */
    private <T> CompletableFuture<T> async(final Supplier<T> fn) {
        return CompletableFuture.supplyAsync(fn, executor);
    }

    /**
     * The name is used only when a brand-new record is built. addFriend, addFriendRequest and
     * saveKit pass "", so records created through them start with an empty name.
     */
    private PlayerData getOrCreate(UUID uuid, String name) {
        // If the mapping function throws, nothing is cached and the exception fails the calling
        // task's future.
        return cache.computeIfAbsent(uuid, u -> {
            PlayerData data = loadPlayerFile(u);
            // A missing or empty file leads to a fresh record that is written to disk at once. An
            // unparsable file throws instead, so it is never written over.
            if (data == null) {
                data = new PlayerData();
                data.uuid = u.toString();
                data.name = name;
                // New records take the configured region, not the "eu" field default, which only
                // fills in for files that lack a region.
                data.region = plugin.getConfigManager().getDefaultRegion();
                // Initialize elo, wins and losses for all gamemodes
                for (String gm : plugin.getConfigManager().getGameModes().keySet()) {
                    data.eloByGamemode.put(gm, plugin.getConfigManager().getStartingElo());
                    data.winsByGamemode.put(gm, 0);
                    data.lossesByGamemode.put(gm, 0);
                }
                // The record is written immediately because the leaderboard and name lookup read
                // files, not the cache.
                savePlayerFile(data);
            }
            return data;
        });
    }

    /**
     * Returns null only for a missing file. A read or parse error is logged and then rethrown as
     * IllegalStateException with the cause attached.
     */
    private PlayerData loadPlayerFile(UUID uuid) {
        File f = new File(playersDir, uuid + ".json");
        if (!f.exists()) return null;
        try (FileReader r = new FileReader(f)) {
            return gson.fromJson(r, PlayerData.class);
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to load player file " + uuid + ": " + e.getMessage());
            throw new IllegalStateException("Unreadable player file " + uuid, e);
        }
    }

    /**
     * A write error is only logged. The cached record keeps its changes even though the file was
     * not updated.
     */
    private void savePlayerFile(PlayerData data) {
        File f = new File(playersDir, data.uuid + ".json");
        try (FileWriter w = new FileWriter(f)) {
            gson.toJson(data, w);
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to save player file: " + e.getMessage());
        }
    }

    /**
     * Copies the per-mode maps entry by entry into the profile's maps. Null settings, such as
     * "settings": null in the JSON, leave the profile's own settings in place.
     */
    private PlayerProfile toProfile(PlayerData d) {
        PlayerProfile p = new PlayerProfile(UUID.fromString(d.uuid), d.name);
        p.setName(d.name);
        p.setRegion(d.region);
        p.setGlobalWins(d.globalWins);
        p.setGlobalLosses(d.globalLosses);
        p.setKills(d.kills);
        p.setWinStreak(d.winStreak);
        p.setBestWinStreak(d.bestWinStreak);
        p.getEloByGamemode().putAll(d.eloByGamemode);
        p.getWinsByGamemode().putAll(d.winsByGamemode);
        p.getLossesByGamemode().putAll(d.lossesByGamemode);
        if (d.settings != null) p.setSettings(d.settings);
        return p;
    }

    /**
     * Each map is copied into a new HashMap, so the cached record does not share maps with the
     * profile. Kits, friends and friend requests are not touched, so saving a profile keeps them.
     */
    private void fromProfile(PlayerProfile p, PlayerData d) {
        d.name = p.getName();
        d.region = p.getRegion();
        d.globalWins = p.getGlobalWins();
        d.globalLosses = p.getGlobalLosses();
        d.kills = p.getKills();
        d.winStreak = p.getWinStreak();
        d.bestWinStreak = p.getBestWinStreak();
        d.eloByGamemode = new HashMap<>(p.getEloByGamemode());
        d.winsByGamemode = new HashMap<>(p.getWinsByGamemode());
        d.lossesByGamemode = new HashMap<>(p.getLossesByGamemode());
        d.settings = p.getSettings();
    }

    @Override
    public CompletableFuture<PlayerProfile> loadProfile(UUID uuid, String name) {
        // Loading an unseen UUID creates the record and writes its file.
        return async(() -> toProfile(getOrCreate(uuid, name)));
    }

    @Override
    public CompletableFuture<Void> saveProfile(PlayerProfile profile) {
        return async(() -> {
            // Ensures a record exists and then overwrites its profile fields. The profile's name
            // only matters when the record is new.
            PlayerData d = getOrCreate(profile.getUuid(), profile.getName());
            fromProfile(profile, d);
            savePlayerFile(d);
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> saveSettings(UUID uuid, PlayerSettings settings) {
        return async(() -> {
            // For a UUID that is not cached, nothing is changed or written.
            PlayerData d = cache.get(uuid);
            if (d != null) { d.settings = settings; savePlayerFile(d); }
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> updateElo(UUID uuid, String gamemode, int newElo, int wins, int losses) {
        return async(() -> {
            // Overwrites only the three per-mode values. The global wins, losses and streaks are
            // left alone, and uncached players are skipped.
            PlayerData d = cache.get(uuid);
            if (d != null) {
                d.eloByGamemode.put(gamemode, newElo);
                d.winsByGamemode.put(gamemode, wins);
                d.lossesByGamemode.put(gamemode, losses);
                savePlayerFile(d);
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<Map<String, Integer>> getEloMap(UUID uuid) {
        return async(() -> {
            PlayerData d = cache.get(uuid);
            // Returns a copy so callers cannot alter the cache. An unknown UUID gives an empty,
            // unmodifiable map.
            return d != null ? new HashMap<>(d.eloByGamemode) : Map.of();
        });
    }

    @Override
    public CompletableFuture<List<LeaderboardEntry>> getLeaderboard(String category, int limit) {
        return async(() -> {
            List<LeaderboardEntry> entries = new ArrayList<>();
            File[] files = playersDir.listFiles((dir, name) -> name.endsWith(".json"));
            if (files == null) return entries;

            for (File f : files) {
                try (FileReader r = new FileReader(f)) {
                    PlayerData d = gson.fromJson(r, PlayerData.class);
                    if (d == null) continue;
                    int value = leaderboardValue(d, category);
                    entries.add(new LeaderboardEntry(d.name, value, category, d.uuid));
                } catch (Exception ignored) {}
            }
            entries.sort((a, b) -> Integer.compare(b.value(), a.value()));
            return entries.subList(0, Math.min(limit, entries.size()));
        });
    }

    /**
     * The category is lowercased first. For global_elo, modes at 1000 and 1201 average to 1100.5,
     * which the int cast truncates to 1100. Any other category has "_elo" removed, so x_elo looks
     * up mode x, and an unknown mode scores 0.
     */
    private int leaderboardValue(PlayerData d, String category) {
        return switch (category.toLowerCase()) {
            case "wins" -> d.globalWins;
            case "kills" -> d.kills;
            case "global_elo" -> d.eloByGamemode.isEmpty() ? 0
                    : (int) d.eloByGamemode.values().stream().mapToInt(Integer::intValue).average().orElse(0);
            case "win_streak" -> d.bestWinStreak;
            default -> {
                String gm = category.replace("_elo", "");
                yield d.eloByGamemode.getOrDefault(gm, 0);
            }
        };
    }

    @Override
    public CompletableFuture<Void> recordMatch(MatchRecord record) {
        return async(() -> {
            List<MatchRecord> matches = loadMatches();
            matches.add(0, record);
            if (matches.size() > 500) matches = new ArrayList<>(matches.subList(0, 500));
            saveMatches(matches);
            return null;
        });
    }

    @Override
    public CompletableFuture<List<MatchRecord>> getMatchHistory(String playerName, int limit) {
        return async(() -> {
            List<MatchRecord> all = loadMatches();
            return all.stream()
                    .filter(m -> m.winner().equalsIgnoreCase(playerName) || m.loser().equalsIgnoreCase(playerName))
                    .limit(limit)
                    .toList();
        });
    }

    /**
     * A missing file or an empty one gives a new mutable list, which recordMatch can prepend to.
     */
    private List<MatchRecord> loadMatches() {
        if (!matchesFile.exists()) return new ArrayList<>();
        try (FileReader r = new FileReader(matchesFile)) {
            Type t = new TypeToken<List<MatchRecordDto>>() {}.getType();
            List<MatchRecordDto> dtos = gson.fromJson(r, t);
            if (dtos == null) return new ArrayList<>();
            List<MatchRecord> records = new ArrayList<>();
            for (MatchRecordDto dto : dtos) {
                records.add(dto.toRecord());
            }
            return records;
        } catch (Exception e) {
            // Failing here keeps recordMatch from writing over history it could not read.
            throw new IllegalStateException("Unreadable matches file", e);
        }
    }

    /**
     * A failed write is only logged here, whereas the link-code and punishment savers throw.
     */
    private void saveMatches(List<MatchRecord> matches) {
        List<MatchRecordDto> dtos = matches.stream().map(MatchRecordDto::from).toList();
        try (FileWriter w = new FileWriter(matchesFile)) {
            gson.toJson(dtos, w);
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to save matches: " + e.getMessage());
        }
    }

    @Override
    public CompletableFuture<Void> addFriend(UUID uuid, UUID friendUuid) {
        return async(() -> {
            PlayerData d = getOrCreate(uuid, "");
            if (!d.friends.contains(friendUuid.toString())) {
                d.friends.add(friendUuid.toString());
                savePlayerFile(d);
            }
            // Add reverse
            PlayerData f = getOrCreate(friendUuid, "");
            if (!f.friends.contains(uuid.toString())) {
                f.friends.add(uuid.toString());
                savePlayerFile(f);
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> removeFriend(UUID uuid, UUID friendUuid) {
        return async(() -> {
            PlayerData d = cache.get(uuid);
            if (d != null) { d.friends.remove(friendUuid.toString()); savePlayerFile(d); }
            PlayerData f = cache.get(friendUuid);
            if (f != null) { f.friends.remove(uuid.toString()); savePlayerFile(f); }
            return null;
        });
    }

    @Override
    public CompletableFuture<List<UUID>> getFriends(UUID uuid) {
        return async(() -> {
            PlayerData d = cache.get(uuid);
            if (d == null) return List.of();
            return d.friends.stream().map(UUID::fromString).toList();
        });
    }

    @Override
    public CompletableFuture<Void> addFriendRequest(UUID from, UUID to) {
        return async(() -> {
            PlayerData d = getOrCreate(to, "");
            String fromStr = from.toString();
            if (!d.friendRequests.contains(fromStr)) {
                d.friendRequests.add(fromStr);
                savePlayerFile(d);
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> removeFriendRequest(UUID from, UUID to) {
        return async(() -> {
            PlayerData d = cache.get(to);
            if (d != null) { d.friendRequests.remove(from.toString()); savePlayerFile(d); }
            return null;
        });
    }

    @Override
    public CompletableFuture<List<UUID>> getFriendRequests(UUID uuid) {
        return async(() -> {
            PlayerData d = cache.get(uuid);
            if (d == null) return List.of();
            return d.friendRequests.stream().map(UUID::fromString).toList();
        });
    }

    @Override
    public CompletableFuture<Void> saveKit(UUID uuid, String gamemode, String kitData) {
        return async(() -> {
            PlayerData d = getOrCreate(uuid, "");
            d.kits.put(gamemode, kitData);
            savePlayerFile(d);
            return null;
        });
    }

    @Override
    public CompletableFuture<String> loadKit(UUID uuid, String gamemode) {
        return async(() -> {
            PlayerData d = cache.get(uuid);
            return d != null ? d.kits.get(gamemode) : null;
        });
    }

    @Override
    public CompletableFuture<Void> deleteKit(UUID uuid, String gamemode) {
        return async(() -> {
            PlayerData d = cache.get(uuid);
            if (d != null) { d.kits.remove(gamemode); savePlayerFile(d); }
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> saveLinkCode(UUID uuid, String code, long expiresAt) {
        return async(() -> {
            Map<String, LinkEntry> codes = loadLinkCodes();
            codes.put(code, new LinkEntry(uuid.toString(), expiresAt));
            saveLinkCodes(codes);
            return null;
        });
    }

    @Override
    public CompletableFuture<Optional<UUID>> getUuidByLinkCode(String code) {
        return async(() -> {
            Map<String, LinkEntry> codes = loadLinkCodes();
            LinkEntry e = codes.get(code);
            // An expiresAt at or before the current time counts as expired, so 0 is already
            // expired here, unlike with punishments.
            if (e == null || e.expiresAt <= System.currentTimeMillis()) return Optional.empty();
            return Optional.of(UUID.fromString(e.uuid));
        });
    }

    /**
     * A read failure throws, which stops saveLinkCode from rewriting the file with only the new
     * code.
     */
    private Map<String, LinkEntry> loadLinkCodes() {
        if (!linkCodesFile.exists()) return new HashMap<>();
        try (FileReader r = new FileReader(linkCodesFile)) {
            Type t = new TypeToken<Map<String, LinkEntry>>() {}.getType();
            Map<String, LinkEntry> m = gson.fromJson(r, t);
            return m != null ? m : new HashMap<>();
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable link codes file", e);
        }
    }

    /**
     * A write failure throws, so the caller's future completes exceptionally.
     */
    private void saveLinkCodes(Map<String, LinkEntry> codes) {
        try (FileWriter w = new FileWriter(linkCodesFile)) {
            gson.toJson(codes, w);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to save link codes", e);
        }
    }

    @Override
    public CompletableFuture<Void> addPunishment(UUID uuid, String type, String reason, long expiresAt, String staff) {
        return async(() -> {
            List<PunishmentDto> list = loadPunishments();
            list.add(new PunishmentDto(uuid.toString(), type, reason, expiresAt, staff));
            savePunishments(list);
            return null;
        });
    }

    @Override
    public CompletableFuture<List<PunishmentRecord>> getActivePunishments(UUID uuid) {
        return async(() -> {
            // An expiresAt of 0 means permanent. Otherwise an entry is active only while expiresAt
            // is strictly after now, so with now at 5000, values of 5000 and 4999 are inactive.
            long now = System.currentTimeMillis();
            return loadPunishments().stream()
                    .filter(p -> p.uuid.equals(uuid.toString()) && (p.expiresAt == 0 || p.expiresAt > now))
                    .map(p -> new PunishmentRecord(uuid, p.type, p.reason, p.expiresAt, p.staff))
                    .toList();
        });
    }

    @Override
    public CompletableFuture<Optional<PlayerProfile>> loadProfileByName(String name) {
        return async(() -> {
            File[] files = playersDir.listFiles((dir, n) -> n.endsWith(".json"));
            if (files == null) return Optional.empty();
            for (File f : files) {
                try (FileReader r = new FileReader(f)) {
                    PlayerData d = gson.fromJson(r, PlayerData.class);
                    if (d != null && d.name.equalsIgnoreCase(name)) {
                        // Replaces any cached object for this UUID, so later operations work on
                        // the record just read.
                        cache.put(UUID.fromString(d.uuid), d);
                        return Optional.of(toProfile(d));
                    }
                } catch (Exception ignored) {}
            }
            return Optional.empty();
        });
    }

    /**
     * Like the other loaders, this throws on an unreadable file so addPunishment does not
     * overwrite it.
     */
    private List<PunishmentDto> loadPunishments() {
        if (!punishmentsFile.exists()) return new ArrayList<>();
        try (FileReader r = new FileReader(punishmentsFile)) {
            Type t = new TypeToken<List<PunishmentDto>>() {}.getType();
            List<PunishmentDto> l = gson.fromJson(r, t);
            return l != null ? l : new ArrayList<>();
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable punishments file", e);
        }
    }

    private void savePunishments(List<PunishmentDto> list) {
        try (FileWriter w = new FileWriter(punishmentsFile)) {
            gson.toJson(list, w);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to save punishments", e);
        }
    }

    // ---- Internal DTOs ----

    static class PlayerData {
        String uuid;
        String name;
        String region = "eu";
        int globalWins, globalLosses, kills;
        int winStreak, bestWinStreak;
        Map<String, Integer> eloByGamemode = new HashMap<>();
        Map<String, Integer> winsByGamemode = new HashMap<>();
        Map<String, Integer> lossesByGamemode = new HashMap<>();
        Map<String, String> kits = new HashMap<>();
        /**
         * Friend UUIDs are stored as strings and parsed back with UUID.fromString when read.
         */
        List<String> friends = new ArrayList<>();
        List<String> friendRequests = new ArrayList<>();
        PlayerSettings settings = new PlayerSettings();
    }

    /**
     * Stores the owner as a UUID string and the expiry as a millisecond timestamp.
     */
    static class LinkEntry {
        String uuid;
        long expiresAt;
        LinkEntry(String uuid, long expiresAt) {
            this.uuid = uuid;
            this.expiresAt = expiresAt;
        }
    }

    static class PunishmentDto {
        String uuid, type, reason, staff;
        long expiresAt;
        PunishmentDto(String uuid, String type, String reason, long expiresAt, String staff) {
            this.uuid = uuid;
            this.type = type;
            this.reason = reason;
            this.expiresAt = expiresAt;
            this.staff = staff;
        }
    }

    /**
     * A flat JSON form of MatchRecord that keeps the id as a string.
     */
    static class MatchRecordDto {
        String id, winner, loser, gamemode, arena;
        int winnerEloChange, loserEloChange;
        long durationMs, playedAt;
        boolean ranked;

        static MatchRecordDto from(MatchRecord r) {
            MatchRecordDto dto = new MatchRecordDto();
            // The id must be non-null. On reload, one unparsable id makes loadMatches fail for the
            // whole file.
            dto.id = r.id().toString();
            dto.winner = r.winner();
            dto.loser = r.loser();
            dto.gamemode = r.gamemode();
            dto.arena = r.arena();
            dto.winnerEloChange = r.winnerEloChange();
            dto.loserEloChange = r.loserEloChange();
            dto.durationMs = r.durationMs();
            dto.playedAt = r.playedAt();
            dto.ranked = r.ranked();
            return dto;
        }

        /**
         * UUID.fromString throws on a malformed id, and that failure aborts the whole loadMatches
         * call.
         */
        MatchRecord toRecord() {
            return new MatchRecord(
                    UUID.fromString(id), winner, loser, gamemode, arena,
                    winnerEloChange, loserEloChange, durationMs, playedAt, ranked);
        }
    }
}
