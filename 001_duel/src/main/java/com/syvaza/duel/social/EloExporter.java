package com.syvaza.duel.social;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.profile.PlayerProfile;
import com.syvaza.duel.util.TaskUtil;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Exports ELO-related data to JSON.
 */
public class EloExporter {

    private final SYVAZADuel plugin;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private File exportDir;

    public EloExporter(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    public void start() {
        exportDir = new File(plugin.getDataFolder(), "export");
        exportDir.mkdirs();
        // Delay 200 and period 20 * 300 = 6000 ticks: at 20 ticks per second, the first export
        // runs after 10 s, then every 5 minutes.
        TaskUtil.runTimerAsync(plugin, this::exportAll, 200L, 20L * 300);
    }

    /**
     * Exports leaderboards on the timer's thread and online player profiles on the main thread.
     */
    public void exportAll() {
        // The timer fires off the main thread. The leaderboards wait on storage and the disk here;
        // only the player export, which reads Bukkit players, is moved onto the main thread.
        try {
            // A leaderboard failure also skips the player file for this run; the next timer run
            // tries again.
            exportLeaderboards();
        } catch (Exception ex) {
            plugin.getLogger().warning("Elo export failed: " + ex.getMessage());
            return;
        }
        TaskUtil.sync(plugin, () -> {
            try {
                exportPlayers();
            } catch (Exception ex) {
                plugin.getLogger().warning("Elo export failed: " + ex.getMessage());
            }
        });
    }

    /**
     * Exports leaderboard snapshots per configured category.
     *
     * @throws Exception when writing files fails.
     */
    private void exportLeaderboards() throws Exception {
        JsonObject root = new JsonObject();
        root.addProperty("updatedAt", System.currentTimeMillis());
        root.addProperty("server", Bukkit.getServer().getName());
        JsonArray boards = new JsonArray();
        // A missing or empty category list still writes the file, with an empty leaderboards
        // array.
        for (String category : plugin.getConfig().getStringList("leaderboards.categories")) {
            JsonObject entry = new JsonObject();
            entry.addProperty("category", category);
            JsonArray rows = new JsonArray();
            // At most 100 rows per category; join() waits so the rows are complete before the file
            // is written.
            plugin.getStorage().getLeaderboard(category, 100).join().forEach(row -> {
                JsonObject o = new JsonObject();
                o.addProperty("name", row.name());
                o.addProperty("value", row.value());
                rows.add(o);
            });
            entry.add("rows", rows);
            boards.add(entry);
        }
        root.add("leaderboards", boards);
        write(new File(exportDir, "leaderboards.json"), root);
    }

    /**
     * Exports online player profiles.
     *
     * @throws Exception when writing files fails.
     */
    private void exportPlayers() throws Exception {
        JsonArray players = new JsonArray();
        for (Player online : Bukkit.getOnlinePlayers()) {
            PlayerProfile profile = plugin.getProfileManager().getCached(online.getUniqueId());
            // Online players without a cached profile are left out of the live file.
            if (profile == null) continue;
            players.add(profileToJson(profile));
        }
        JsonObject root = new JsonObject();
        root.addProperty("updatedAt", System.currentTimeMillis());
        root.add("players", players);
        write(new File(exportDir, "elo-live.json"), root);
    }

    /**
     * Writes a single player's profile export.
     *
     * @param profile player profile to export.
     */
    public void exportProfile(PlayerProfile profile) {
        // exportDir is set in start(), which must run before this.
        TaskUtil.async(plugin, () -> {
            try {
                File file = new File(exportDir, "players/" + profile.getUuid() + ".json");
                // start() creates only the export folder, so the players subfolder is made here.
                file.getParentFile().mkdirs();
                write(file, profileToJson(profile));
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Converts a profile into JSON.
     *
     * @param profile player profile.
     * @return JSON object.
     */
    private JsonObject profileToJson(PlayerProfile profile) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", profile.getUuid().toString());
        o.addProperty("name", profile.getName());
        o.addProperty("region", profile.getRegion());
        o.addProperty("globalWins", profile.getGlobalWins());
        o.addProperty("globalLosses", profile.getGlobalLosses());
        o.addProperty("kills", profile.getKills());
        o.addProperty("winStreak", profile.getWinStreak());
        JsonObject elo = new JsonObject();
        for (Map.Entry<String, Integer> e : profile.getEloByGamemode().entrySet()) {
            elo.addProperty(e.getKey(), e.getValue());
        }
        o.add("elo", elo);
        return o;
    }

    /**
     * Writes JSON to disk.
     *
     * @param file target file.
     * @param json payload.
     * @throws Exception when IO fails.
     */
    private void write(File file, JsonObject json) throws Exception {
        // FileWriter truncates any existing file; try-with-resources closes it even when
        // serialization throws.
        try (FileWriter writer = new FileWriter(file)) {
            gson.toJson(json, writer);
        }
    }
}
