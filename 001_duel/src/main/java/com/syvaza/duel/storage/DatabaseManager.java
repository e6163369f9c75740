/*
 * Stores a duel plugin's player data (profiles, per-gamemode elo, settings, matches, friends,
 * kits, link codes and punishments) through a HikariCP connection pool over SQLite, MySQL or
 * MariaDB, chosen from the plugin config. init must run first, because it creates the worker
 * executor, the pool and the tables; close stops the executor before the pool. Every public query
 * runs on the executor through asyncQuery and returns a CompletableFuture, and an SQLException is
 * rethrown as a RuntimeException so the future completes exceptionally. loadProfile creates the
 * rows of an unseen player through insertPlayer and reads settings through loadSettings on one
 * borrowed connection, and loadProfileByName resolves a name and then chains into loadProfile.
 */
package com.syvaza.duel.storage;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.profile.PlayerProfile;
import com.syvaza.duel.profile.PlayerSettings;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Storage backend whose pool and executor are null until init runs, so no query method may be
 * called before init.
 */
public class DatabaseManager implements Storage {

    private final SYVAZADuel plugin;
    /**
     * Set once in init. Every query borrows a connection from it through connection().
     */
    private HikariDataSource dataSource;
    /**
     * Fixed worker pool that runs every query. It is shut down in close before the data source.
     */
    private ExecutorService executor;

    public DatabaseManager(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @Override
    public void init() {
        // Four workers are created whatever the database type. With SQLite the pool below holds
        // one connection, so the other workers wait in getConnection until it is returned.
        this.executor = Executors.newFixedThreadPool(4);
        // Lowercased so that values such as "MySQL" still match a case. Any value that matches
        // neither case, including a missing key, falls through to SQLite.
        String type = plugin.getConfig().getString("database.type", "sqlite").toLowerCase();
        HikariConfig config = new HikariConfig();
        // The mysql pool-size key also sizes the pool for MariaDB, since the MariaDB case does not
        // change it; the SQLite case replaces it with 1.
        config.setMaximumPoolSize(plugin.getConfig().getInt("database.mysql.pool-size", 10));

        switch (type) {
            case "mysql" -> {
                config.setJdbcUrl("jdbc:mysql://" + plugin.getConfig().getString("database.mysql.host") + ":"
                        + plugin.getConfig().getInt("database.mysql.port") + "/"
                        + plugin.getConfig().getString("database.mysql.database")
                        + "?useSSL=false&allowPublicKeyRetrieval=true");
                config.setUsername(plugin.getConfig().getString("database.mysql.username"));
                config.setPassword(plugin.getConfig().getString("database.mysql.password"));
                config.setDriverClassName("com.mysql.cj.jdbc.Driver");
            }
            // Reads its own mariadb section, and its URL carries no query parameters.
            case "mariadb" -> {
                config.setJdbcUrl("jdbc:mariadb://" + plugin.getConfig().getString("database.mariadb.host") + ":"
                        + plugin.getConfig().getInt("database.mariadb.port") + "/"
                        + plugin.getConfig().getString("database.mariadb.database"));
                config.setUsername(plugin.getConfig().getString("database.mariadb.username"));
                config.setPassword(plugin.getConfig().getString("database.mariadb.password"));
                config.setDriverClassName("org.mariadb.jdbc.Driver");
            }
            default -> {
                File folder = plugin.getDataFolder();
                // The data folder must exist before SQLite can create its file inside it. The
                // result of mkdirs is not checked.
                if (!folder.exists()) folder.mkdirs();
                String file = plugin.getConfig().getString("database.sqlite.file", "duel.db");
                // An absolute path keeps the database file inside the plugin folder whatever the
                // working directory is.
                config.setJdbcUrl("jdbc:sqlite:" + new File(folder, file).getAbsolutePath());
                config.setDriverClassName("org.sqlite.JDBC");
                // Overrides the pool size set above, so every SQLite query shares one connection
                // and they run one at a time.
                config.setMaximumPoolSize(1);
            }
        }

        this.dataSource = new HikariDataSource(config);
        // Runs on the calling thread, so the tables exist before init returns and before any query
        // can be queued.
        createTables();
    }

    /**
     * Every statement uses CREATE TABLE IF NOT EXISTS, so it can run on each start; a table that
     * already exists keeps its old columns.
     */
    private void createTables() {
        try (Connection conn = dataSource.getConnection(); Statement st = conn.createStatement()) {
            // One row per player with global counters. The region default only applies when an
            // insert leaves region out, and insertPlayer always supplies it from config.
            st.execute("""
                CREATE TABLE IF NOT EXISTS players (
                    uuid TEXT PRIMARY KEY,
                    name TEXT NOT NULL,
                    region TEXT DEFAULT 'eu',
                    global_wins INTEGER DEFAULT 0,
                    global_losses INTEGER DEFAULT 0,
                    kills INTEGER DEFAULT 0,
                    win_streak INTEGER DEFAULT 0,
                    best_win_streak INTEGER DEFAULT 0
                )""");

            // One row per player and gamemode. The 1000 default only applies when elo is left out,
            // while insertPlayer always passes the configured starting elo.
            st.execute("""
                CREATE TABLE IF NOT EXISTS player_elo (
                    uuid TEXT NOT NULL,
                    gamemode TEXT NOT NULL,
                    elo INTEGER DEFAULT 1000,
                    wins INTEGER DEFAULT 0,
                    losses INTEGER DEFAULT 0,
                    PRIMARY KEY (uuid, gamemode)
                )""");

            // Each text default must be the exact name of an enum constant, because loadSettings
            // reads these columns back with valueOf.
            st.execute("""
                CREATE TABLE IF NOT EXISTS player_settings (
                    uuid TEXT PRIMARY KEY,
                    friend_requests TEXT DEFAULT 'ON',
                    party_invites TEXT DEFAULT 'ANYONE',
                    direct_messages TEXT DEFAULT 'ANYONE',
                    duel_requests TEXT DEFAULT 'ANYONE',
                    friend_join_notifications TEXT DEFAULT 'ON',
                    profile_visibility TEXT DEFAULT 'PUBLIC',
                    scoreboard TEXT DEFAULT 'ON',
                    show_elo_tier TEXT DEFAULT 'ON',
                    status TEXT DEFAULT 'ONLINE'
                )""");

            // winner and loser hold the names passed in each MatchRecord, and getMatchHistory
            // filters on them. ranked stores 1 or 0.
            st.execute("""
                CREATE TABLE IF NOT EXISTS matches (
                    id TEXT PRIMARY KEY,
                    winner TEXT NOT NULL,
                    loser TEXT NOT NULL,
                    gamemode TEXT NOT NULL,
                    arena TEXT,
                    winner_elo_change INTEGER,
                    loser_elo_change INTEGER,
                    duration_ms INTEGER,
                    played_at INTEGER,
                    ranked INTEGER DEFAULT 1
                )""");

            // A friendship is kept as two directed rows, one per side, which addFriend and
            // removeFriend both write or delete.
            st.execute("""
                CREATE TABLE IF NOT EXISTS friends (
                    uuid TEXT NOT NULL,
                    friend_uuid TEXT NOT NULL,
                    PRIMARY KEY (uuid, friend_uuid)
                )""");

            // Directed pairs: a request from A to B is a different row from a request from B to A.
            st.execute("""
                CREATE TABLE IF NOT EXISTS friend_requests (
                    from_uuid TEXT NOT NULL,
                    to_uuid TEXT NOT NULL,
                    PRIMARY KEY (from_uuid, to_uuid)
                )""");

            // At most one kit per player and gamemode; kit_data is stored as given and never
            // parsed here.
            st.execute("""
                CREATE TABLE IF NOT EXISTS player_kits (
                    uuid TEXT NOT NULL,
                    gamemode TEXT NOT NULL,
                    kit_data TEXT,
                    PRIMARY KEY (uuid, gamemode)
                )""");

            // expires_at is compared in getUuidByLinkCode with System.currentTimeMillis, so it
            // holds epoch milliseconds.
            st.execute("""
                CREATE TABLE IF NOT EXISTS link_codes (
                    code TEXT PRIMARY KEY,
                    uuid TEXT NOT NULL,
                    expires_at INTEGER NOT NULL
                )""");

            // An expires_at of 0 counts as never expiring in getActivePunishments.
            st.execute("""
                CREATE TABLE IF NOT EXISTS punishments (
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    uuid TEXT NOT NULL,
                    type TEXT NOT NULL,
                    reason TEXT,
                    expires_at INTEGER,
                    staff TEXT
                )""");

        } catch (SQLException ex) {
            // The error is only logged: init still returns normally and the pool stays open.
            plugin.getLogger().severe("Failed to init database: " + ex.getMessage());
        }
    }

    @Override
    public void close() {
        // Queued tasks still run before the executor stops, so writes submitted before close are
        // kept. The executor is stopped before the pool so no new query takes a connection from a
        // closed pool.
        if (executor != null) {
            executor.shutdown();
            try {
                // Waits at most 30 seconds. If tasks are still running after that, the result is
                // ignored and the pool below is closed anyway.
                executor.awaitTermination(30, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                // Restores the interrupt flag for the caller; the pool is still closed afterwards.
                Thread.currentThread().interrupt();
            }
        }
        if (dataSource != null) dataSource.close();
    }

    private Connection connection() throws SQLException {
        // Each caller closes the result in try-with-resources, which hands the connection back to
        // the pool.
        return dataSource.getConnection();
    }

    private <T> CompletableFuture<T> asyncQuery(Supplier<T> supplier) {
        // Any unchecked exception thrown by the supplier, including the RuntimeException that
        // wraps an SQLException, completes the returned future exceptionally instead of reaching
        // the caller.
        return CompletableFuture.supplyAsync(supplier, executor);
    }

    @Override
    public CompletableFuture<PlayerProfile> loadProfile(UUID uuid, String name) {
        // All three reads and any first-time inserts share one borrowed connection, so the load
        // holds at most one connection even when the pool has only one.
        return asyncQuery(() -> {
            try (Connection conn = connection()) {
                // Starts with the given name and the profile's default values; an existing row
                // then replaces the name with the stored one.
                PlayerProfile profile = new PlayerProfile(uuid, name);

                try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM players WHERE uuid = ?")) {
                    ps.setString(1, uuid.toString());
                    ResultSet rs = ps.executeQuery();
                    if (rs.next()) {
                        profile.setName(rs.getString("name"));
                        profile.setRegion(rs.getString("region"));
                        profile.setGlobalWins(rs.getInt("global_wins"));
                        profile.setGlobalLosses(rs.getInt("global_losses"));
                        profile.setKills(rs.getInt("kills"));
                        profile.setWinStreak(rs.getInt("win_streak"));
                        profile.setBestWinStreak(rs.getInt("best_win_streak"));
                    } else {
                        // First sighting: rows are created but the profile keeps its default
                        // counters. The elo query below runs on the same connection afterwards and
                        // picks up the starting elo rows just inserted.
                        insertPlayer(conn, uuid, name);
                    }
                }

                // Reads every gamemode row the player has, including gamemodes that are no longer
                // configured.
                try (PreparedStatement ps = conn.prepareStatement("SELECT gamemode, elo, wins, losses FROM player_elo WHERE uuid = ?")) {
                    ps.setString(1, uuid.toString());
                    ResultSet rs = ps.executeQuery();
                    while (rs.next()) {
                        String gm = rs.getString("gamemode");
                        profile.setElo(gm, rs.getInt("elo"));
                        // Wins and losses are written straight into the maps returned by the
                        // profile's getters, while elo goes through setElo.
                        profile.getWinsByGamemode().put(gm, rs.getInt("wins"));
                        profile.getLossesByGamemode().put(gm, rs.getInt("losses"));
                    }
                }

                // Reuses this connection instead of borrowing a second one.
                profile.setSettings(loadSettings(conn, uuid));
                return profile;
            } catch (SQLException ex) {
                // The checked exception is wrapped so it can leave the Supplier, which completes
                // the future exceptionally.
                throw new RuntimeException(ex);
            }
        });
    }

    private void insertPlayer(Connection conn, UUID uuid, String name) throws SQLException {
        // INSERT OR IGNORE leaves an existing row as it is, so two loads of the same new player
        // cannot fail on the primary key.
        try (PreparedStatement ps = conn.prepareStatement("INSERT OR IGNORE INTO players (uuid, name, region) VALUES (?, ?, ?)")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, name);
            ps.setString(3, plugin.getConfigManager().getDefaultRegion());
            ps.executeUpdate();
        }
        // One row per gamemode configured at this moment. Players who already have a players row
        // never come through here, so a gamemode added later gets no row for them until a save or
        // updateElo writes one.
        for (String gamemode : plugin.getConfigManager().getGameModes().keySet()) {
            try (PreparedStatement ps = conn.prepareStatement("INSERT OR IGNORE INTO player_elo (uuid, gamemode, elo) VALUES (?, ?, ?)")) {
                ps.setString(1, uuid.toString());
                ps.setString(2, gamemode);
                ps.setInt(3, plugin.getConfigManager().getStartingElo());
                ps.executeUpdate();
            }
        }
        // Only uuid is given, so every setting takes its column default.
        try (PreparedStatement ps = conn.prepareStatement("INSERT OR IGNORE INTO player_settings (uuid) VALUES (?)")) {
            ps.setString(1, uuid.toString());
            ps.executeUpdate();
        }
    }

    private PlayerSettings loadSettings(Connection conn, UUID uuid) throws SQLException {
        // Returned unchanged, with its own defaults, when the player has no settings row.
        PlayerSettings settings = new PlayerSettings();
        try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM player_settings WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                // valueOf needs the stored text to equal a constant name exactly, including case;
                // other text throws IllegalArgumentException, which escapes the supplier and fails
                // the whole profile load.
                settings.setFriendRequests(PlayerSettings.FriendRequestsSetting.valueOf(rs.getString("friend_requests")));
                settings.setPartyInvites(PlayerSettings.InviteSetting.valueOf(rs.getString("party_invites")));
                settings.setDirectMessages(PlayerSettings.InviteSetting.valueOf(rs.getString("direct_messages")));
                settings.setDuelRequests(PlayerSettings.InviteSetting.valueOf(rs.getString("duel_requests")));
                // Uses the same enum as friend requests; saveSettings writes name(), so the value
                // reads back the same way.
                settings.setFriendJoinNotifications(PlayerSettings.FriendRequestsSetting.valueOf(rs.getString("friend_join_notifications")));
                settings.setProfileVisibility(PlayerSettings.ProfileVisibility.valueOf(rs.getString("profile_visibility")));
                settings.setScoreboard(PlayerSettings.ScoreboardSetting.valueOf(rs.getString("scoreboard")));
                settings.setShowEloTier(PlayerSettings.EloDisplaySetting.valueOf(rs.getString("show_elo_tier")));
                settings.setStatus(PlayerSettings.PlayerStatus.valueOf(rs.getString("status")));
            }
        }
        return settings;
    }

    @Override
    public CompletableFuture<Void> saveProfile(PlayerProfile profile) {
        return asyncQuery(() -> {
            try (Connection conn = connection()) {
                // A plain UPDATE: if the player has no row it changes nothing and creates none, so
                // the row has to come from loadProfile first.
                try (PreparedStatement ps = conn.prepareStatement("""
                    UPDATE players SET name=?, region=?, global_wins=?, global_losses=?, kills=?,
                    win_streak=?, best_win_streak=? WHERE uuid=?""")) {
                    ps.setString(1, profile.getName());
                    ps.setString(2, profile.getRegion());
                    ps.setInt(3, profile.getGlobalWins());
                    ps.setInt(4, profile.getGlobalLosses());
                    ps.setInt(5, profile.getKills());
                    ps.setInt(6, profile.getWinStreak());
                    ps.setInt(7, profile.getBestWinStreak());
                    ps.setString(8, profile.getUuid().toString());
                    ps.executeUpdate();
                }

                // Only gamemodes that have an elo entry are written. Wins and losses for a
                // gamemode without an elo entry are not saved.
                for (Map.Entry<String, Integer> entry : profile.getEloByGamemode().entrySet()) {
                    // Upsert keyed on uuid and gamemode, so gamemodes that have no row yet, such
                    // as ones added to config later, get a row here.
                    try (PreparedStatement ps = conn.prepareStatement("""
                        INSERT INTO player_elo (uuid, gamemode, elo, wins, losses)
                        VALUES (?, ?, ?, ?, ?)
                        ON CONFLICT(uuid, gamemode) DO UPDATE SET
                        elo=excluded.elo, wins=excluded.wins, losses=excluded.losses""")) {
                        ps.setString(1, profile.getUuid().toString());
                        ps.setString(2, entry.getKey());
                        ps.setInt(3, entry.getValue());
                        ps.setInt(4, profile.getWins(entry.getKey()));
                        ps.setInt(5, profile.getLosses(entry.getKey()));
                        ps.executeUpdate();
                    }
                }
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            // Void futures are completed with null.
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> saveSettings(UUID uuid, PlayerSettings settings) {
        return asyncQuery(() -> {
            // Upsert keyed on uuid, so it works whether or not insertPlayer already created the
            // row.
            try (Connection conn = connection(); PreparedStatement ps = conn.prepareStatement("""
                INSERT INTO player_settings (uuid, friend_requests, party_invites, direct_messages,
                duel_requests, friend_join_notifications, profile_visibility, scoreboard, show_elo_tier, status)
                VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
                ON CONFLICT(uuid) DO UPDATE SET
                friend_requests=excluded.friend_requests, party_invites=excluded.party_invites,
                direct_messages=excluded.direct_messages, duel_requests=excluded.duel_requests,
                friend_join_notifications=excluded.friend_join_notifications,
                profile_visibility=excluded.profile_visibility, scoreboard=excluded.scoreboard,
                show_elo_tier=excluded.show_elo_tier, status=excluded.status""")) {
                ps.setString(1, uuid.toString());
                // Each setting is stored as its enum constant name, which is the form loadSettings
                // parses back with valueOf.
                ps.setString(2, settings.getFriendRequests().name());
                ps.setString(3, settings.getPartyInvites().name());
                ps.setString(4, settings.getDirectMessages().name());
                ps.setString(5, settings.getDuelRequests().name());
                ps.setString(6, settings.getFriendJoinNotifications().name());
                ps.setString(7, settings.getProfileVisibility().name());
                ps.setString(8, settings.getScoreboard().name());
                ps.setString(9, settings.getShowEloTier().name());
                ps.setString(10, settings.getStatus().name());
                ps.executeUpdate();
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> updateElo(UUID uuid, String gamemode, int elo, int wins, int losses) {
        return asyncQuery(() -> {
            // Writes absolute values, not increments: for example elo 1016, wins 5 and losses 3
            // replace whatever the row held.
            try (Connection conn = connection(); PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO player_elo (uuid, gamemode, elo, wins, losses) VALUES (?, ?, ?, ?, ?)\n" +
                    "ON CONFLICT(uuid, gamemode) DO UPDATE SET elo=excluded.elo, wins=excluded.wins, losses=excluded.losses")) {
                ps.setString(1, uuid.toString());
                ps.setString(2, gamemode);
                ps.setInt(3, elo);
                ps.setInt(4, wins);
                ps.setInt(5, losses);
                ps.executeUpdate();
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<Map<String, Integer>> getEloMap(UUID uuid) {
        return asyncQuery(() -> {
            // Stays empty for a player with no elo rows; a missing player is not an error.
            Map<String, Integer> map = new HashMap<>();
            try (Connection conn = connection(); PreparedStatement ps = conn.prepareStatement("SELECT gamemode, elo FROM player_elo WHERE uuid = ?")) {
                ps.setString(1, uuid.toString());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) map.put(rs.getString("gamemode"), rs.getInt("elo"));
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            return map;
        });
    }

    @Override
    public CompletableFuture<List<LeaderboardEntry>> getLeaderboard(String category, int limit) {
        return asyncQuery(() -> {
            List<LeaderboardEntry> entries = new ArrayList<>();
            String sql;
            String gm = null;

            // Only the switch uses the lowercased category; the gamemode derived in the default
            // case keeps the original case.
            switch (category.toLowerCase()) {
                // Averages each player's elo across all their gamemode rows. The inner join leaves
                // out players who have no elo rows.
                case "global_elo" -> sql = "SELECT p.name, p.uuid, AVG(e.elo) as val FROM players p\n" +
                        "JOIN player_elo e ON p.uuid = e.uuid GROUP BY p.uuid ORDER BY val DESC LIMIT ?";
                case "wins" -> sql = "SELECT name, uuid, global_wins as val FROM players ORDER BY val DESC LIMIT ?";
                case "kills" -> sql = "SELECT name, uuid, kills as val FROM players ORDER BY val DESC LIMIT ?";
                case "win_streak" -> sql = "SELECT name, uuid, best_win_streak as val FROM players ORDER BY val DESC LIMIT ?";
                default -> {
                    // Strips "_elo" wherever it appears, so "sword_elo" gives the gamemode
                    // "sword", and a category without that suffix is used as the gamemode
                    // unchanged.
                    gm = category.replace("_elo", "");
                    sql = "SELECT p.name, p.uuid, e.elo as val FROM players p JOIN player_elo e ON p.uuid=e.uuid WHERE e.gamemode=? ORDER BY val DESC LIMIT ?";
                }
            }

            try (Connection conn = connection(); PreparedStatement ps = conn.prepareStatement(sql)) {
                // The placeholders shift when a gamemode is bound: for "sword_elo" the gamemode
                // goes to index 1 and the limit to index 2, while for "wins" the limit is index 1.
                int index = 1;
                if (gm != null) ps.setString(index++, gm);
                ps.setInt(index, limit);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    // val is read with getInt, so the averaged global elo is stored as an integer,
                    // and each entry carries the category string exactly as it was passed in.
                    entries.add(new LeaderboardEntry(rs.getString("name"), rs.getInt("val"), category, rs.getString("uuid")));
                }
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            return entries;
        });
    }

    @Override
    public CompletableFuture<Void> recordMatch(MatchRecord record) {
        return asyncQuery(() -> {
            // A plain INSERT: a record whose id is already stored fails with an SQLException, so
            // the future completes exceptionally.
            try (Connection conn = connection(); PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO matches (id, winner, loser, gamemode, arena, winner_elo_change,\n" +
                    "loser_elo_change, duration_ms, played_at, ranked) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
                ps.setString(1, record.id().toString());
                ps.setString(2, record.winner());
                ps.setString(3, record.loser());
                ps.setString(4, record.gamemode());
                ps.setString(5, record.arena());
                ps.setInt(6, record.winnerEloChange());
                ps.setInt(7, record.loserEloChange());
                ps.setLong(8, record.durationMs());
                ps.setLong(9, record.playedAt());
                // The boolean is stored as 1 or 0; getMatchHistory turns it back with == 1.
                ps.setInt(10, record.ranked() ? 1 : 0);
                ps.executeUpdate();
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<List<MatchRecord>> getMatchHistory(String playerName, int limit) {
        return asyncQuery(() -> {
            List<MatchRecord> records = new ArrayList<>();
            try (Connection conn = connection(); PreparedStatement ps = conn.prepareStatement(
                    "SELECT * FROM matches WHERE winner = ? OR loser = ? ORDER BY played_at DESC LIMIT ?")) {
                ps.setString(1, playerName);
                ps.setString(2, playerName);
                ps.setInt(3, limit);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    records.add(new MatchRecord(
                            UUID.fromString(rs.getString("id")),
                            rs.getString("winner"), rs.getString("loser"),
                            rs.getString("gamemode"), rs.getString("arena"),
                            rs.getInt("winner_elo_change"), rs.getInt("loser_elo_change"),
                            rs.getLong("duration_ms"), rs.getLong("played_at"),
                            rs.getInt("ranked") == 1
                    ));
                }
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            return records;
        });
    }

    @Override
    public CompletableFuture<Void> addFriend(UUID uuid, UUID friendUuid) {
        return asyncQuery(() -> {
            try (Connection conn = connection()) {
                // Writes both directions so that getFriends, which reads only one side, finds the
                // friendship from either player. INSERT OR IGNORE makes adding an existing
                // friendship do nothing.
                try (PreparedStatement ps = conn.prepareStatement("INSERT OR IGNORE INTO friends (uuid, friend_uuid) VALUES (?, ?)")) {
                    ps.setString(1, uuid.toString());
                    ps.setString(2, friendUuid.toString());
                    ps.executeUpdate();
                }
                try (PreparedStatement ps = conn.prepareStatement("INSERT OR IGNORE INTO friends (uuid, friend_uuid) VALUES (?, ?)")) {
                    ps.setString(1, friendUuid.toString());
                    ps.setString(2, uuid.toString());
                    ps.executeUpdate();
                }
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> removeFriend(UUID uuid, UUID friendUuid) {
        return asyncQuery(() -> {
            try (Connection conn = connection()) {
                // Deletes both directed rows; a row that is not there deletes nothing and raises
                // no error.
                try (PreparedStatement ps = conn.prepareStatement("DELETE FROM friends WHERE uuid = ? AND friend_uuid = ?")) {
                    ps.setString(1, uuid.toString());
                    ps.setString(2, friendUuid.toString());
                    ps.executeUpdate();
                }
                try (PreparedStatement ps = conn.prepareStatement("DELETE FROM friends WHERE uuid = ? AND friend_uuid = ?")) {
                    ps.setString(1, friendUuid.toString());
                    ps.setString(2, uuid.toString());
                    ps.executeUpdate();
                }
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<List<UUID>> getFriends(UUID uuid) {
        return asyncQuery(() -> {
            List<UUID> friends = new ArrayList<>();
            // Reads only rows owned by this player; addFriend writes the mirrored row, so the list
            // also covers friendships started by the other side.
            try (Connection conn = connection(); PreparedStatement ps = conn.prepareStatement("SELECT friend_uuid FROM friends WHERE uuid = ?")) {
                ps.setString(1, uuid.toString());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) friends.add(UUID.fromString(rs.getString("friend_uuid")));
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            return friends;
        });
    }

    @Override
    public CompletableFuture<Void> addFriendRequest(UUID from, UUID to) {
        return asyncQuery(() -> {
            // Duplicate requests in the same direction are ignored through the primary key.
            try (Connection conn = connection(); PreparedStatement ps = conn.prepareStatement("INSERT OR IGNORE INTO friend_requests (from_uuid, to_uuid) VALUES (?, ?)")) {
                ps.setString(1, from.toString());
                ps.setString(2, to.toString());
                ps.executeUpdate();
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> removeFriendRequest(UUID from, UUID to) {
        return asyncQuery(() -> {
            // Removes only the given direction; a request going the other way stays in place.
            try (Connection conn = connection(); PreparedStatement ps = conn.prepareStatement("DELETE FROM friend_requests WHERE from_uuid = ? AND to_uuid = ?")) {
                ps.setString(1, from.toString());
                ps.setString(2, to.toString());
                ps.executeUpdate();
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<List<UUID>> getFriendRequests(UUID uuid) {
        return asyncQuery(() -> {
            List<UUID> requests = new ArrayList<>();
            // Returns the senders of requests addressed to this player, not the requests this
            // player sent.
            try (Connection conn = connection(); PreparedStatement ps = conn.prepareStatement("SELECT from_uuid FROM friend_requests WHERE to_uuid = ?")) {
                ps.setString(1, uuid.toString());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) requests.add(UUID.fromString(rs.getString("from_uuid")));
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            return requests;
        });
    }

    @Override
    public CompletableFuture<Void> saveKit(UUID uuid, String gamemode, String kitData) {
        return asyncQuery(() -> {
            // Upsert keyed on player and gamemode, so saving again replaces the previous kit.
            try (Connection conn = connection(); PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO player_kits (uuid, gamemode, kit_data) VALUES (?, ?, ?)\n" +
                    "ON CONFLICT(uuid, gamemode) DO UPDATE SET kit_data=excluded.kit_data")) {
                ps.setString(1, uuid.toString());
                ps.setString(2, gamemode);
                ps.setString(3, kitData);
                ps.executeUpdate();
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<String> loadKit(UUID uuid, String gamemode) {
        return asyncQuery(() -> {
            try (Connection conn = connection(); PreparedStatement ps = conn.prepareStatement(
                    "SELECT kit_data FROM player_kits WHERE uuid = ? AND gamemode = ?")) {
                ps.setString(1, uuid.toString());
                ps.setString(2, gamemode);
                ResultSet rs = ps.executeQuery();
                // Returns the stored text; when no kit exists the future completes with null
                // rather than exceptionally.
                if (rs.next()) return rs.getString("kit_data");
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> deleteKit(UUID uuid, String gamemode) {
        return asyncQuery(() -> {
            try (Connection conn = connection(); PreparedStatement ps = conn.prepareStatement(
                    "DELETE FROM player_kits WHERE uuid = ? AND gamemode = ?")) {
                ps.setString(1, uuid.toString());
                ps.setString(2, gamemode);
                ps.executeUpdate();
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> saveLinkCode(UUID uuid, String code, long expiresAt) {
        return asyncQuery(() -> {
            try (Connection conn = connection(); PreparedStatement ps = conn.prepareStatement(
                    "INSERT OR REPLACE INTO link_codes (code, uuid, expires_at) VALUES (?, ?, ?)")) {
                ps.setString(1, code);
                ps.setString(2, uuid.toString());
                ps.setLong(3, expiresAt);
                ps.executeUpdate();
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<Optional<UUID>> getUuidByLinkCode(String code) {
        return asyncQuery(() -> {
            try (Connection conn = connection(); PreparedStatement ps = conn.prepareStatement(
                    "SELECT uuid, expires_at FROM link_codes WHERE code = ?")) {
                ps.setString(1, code);
                ResultSet rs = ps.executeQuery();
                // The code counts only while expires_at is strictly later than now; for example a
                // code saved with now plus 300000 works for five minutes. Looking a code up
                // neither removes nor uses it up.
                if (rs.next() && rs.getLong("expires_at") > System.currentTimeMillis()) {
                    return Optional.of(UUID.fromString(rs.getString("uuid")));
                }
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            return Optional.empty();
        });
    }

    @Override
    public CompletableFuture<Void> addPunishment(UUID uuid, String type, String reason, long expiresAt, String staff) {
        return asyncQuery(() -> {
            try (Connection conn = connection(); PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO punishments (uuid, type, reason, expires_at, staff) VALUES (?, ?, ?, ?, ?)")) {
                ps.setString(1, uuid.toString());
                ps.setString(2, type);
                ps.setString(3, reason);
                ps.setLong(4, expiresAt);
                ps.setString(5, staff);
                ps.executeUpdate();
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<Optional<PlayerProfile>> loadProfileByName(String name) {
        // The supplier returns a future, so this call yields a future of a future, which
        // thenCompose at the end flattens into one.
        return asyncQuery(() -> {
            UUID uuid = null;
            String storedName = null;
            try (Connection conn = connection(); PreparedStatement ps = conn.prepareStatement(
                    "SELECT uuid, name FROM players WHERE LOWER(name) = LOWER(?)")) {
                ps.setString(1, name);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    uuid = UUID.fromString(rs.getString("uuid"));
                    storedName = rs.getString("name");
                }
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            // The connection is released first so the nested load can get one from a single-connection pool
            if (uuid != null) {
                // The stored name is passed on so loadProfile finds the existing row and inserts
                // nothing. The nested load is chained, not joined, so no worker waits on another.
                return loadProfile(uuid, storedName).thenApply(Optional::of);
            }
            // Wrapped in a completed future so both branches have the same type for the final
            // thenCompose.
            return CompletableFuture.completedFuture(Optional.<PlayerProfile>empty());
        }).thenCompose(next -> next);
    }

    @Override
    public CompletableFuture<List<PunishmentRecord>> getActivePunishments(UUID uuid) {
        return asyncQuery(() -> {
            List<PunishmentRecord> list = new ArrayList<>();
            try (Connection conn = connection(); PreparedStatement ps = conn.prepareStatement(
                    "SELECT * FROM punishments WHERE uuid = ? AND (expires_at = 0 OR expires_at > ?)")) {
                ps.setString(1, uuid.toString());
                ps.setLong(2, System.currentTimeMillis());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    // Each record takes the uuid passed in rather than reading it from the row,
                    // since the WHERE clause already fixes it.
                    list.add(new PunishmentRecord(uuid, rs.getString("type"), rs.getString("reason"),
                            rs.getLong("expires_at"), rs.getString("staff")));
                }
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            return list;
        });
    }
}
