/*
 * Accepts player reports, enforces a per-reporter cooldown and stores each report. Every report is
 * appended to a JSON array file in the plugin data folder, and the reporter gets a confirmation.
 * Online staff holding the permission are alerted, and a warning is logged. Each save reads the
 * whole array, adds the entry and rewrites the file. Cooldowns are held only in memory, keyed by
 * reporter UUID.
 */
package com.syvaza.duel.report;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.util.TextUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ReportManager {

    private final SYVAZADuel plugin;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final File reportsFile;
    /**
     * Holds the time in milliseconds of each reporter's last accepted report; only submit writes
     * it.
     */
    private final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();

    public ReportManager(SYVAZADuel plugin) {
        this.plugin = plugin;
        // The path sits inside a data subfolder of the plugin folder, which mkdirs creates if it
        // is absent.
        this.reportsFile = new File(plugin.getDataFolder(), "data/reports.json");
        reportsFile.getParentFile().mkdirs();
    }

    public boolean submit(Player reporter, String targetName, String reason) {
        // The config value is in seconds and defaults to 60, then is converted to milliseconds.
        long cooldownMs = plugin.getConfig().getLong("report.cooldown-seconds", 60) * 1000L;
        long now = System.currentTimeMillis();

        Long last = cooldowns.get(reporter.getUniqueId());
        if (last != null && (now - last) < cooldownMs) {
            // Whole seconds are truncated: a 60 s cooldown with 45.2 s elapsed gives (60000 -
            // 45200) / 1000 = 14.
            long left = (cooldownMs - (now - last)) / 1000L;
            plugin.getMessages().send(reporter, "&cPlease wait &f" + left + "s &cbefore reporting again.");
            return false;
        }
        // The cooldown is stamped before saving, so it starts even if the save below fails.
        cooldowns.put(reporter.getUniqueId(), now);

        // Save report
        JsonObject entry = new JsonObject();
        entry.addProperty("id", UUID.randomUUID().toString());
        entry.addProperty("reporter", reporter.getName());
        entry.addProperty("reporterUuid", reporter.getUniqueId().toString());
        entry.addProperty("target", targetName);
        entry.addProperty("reason", reason);
        entry.addProperty("timestamp", now);
        entry.addProperty("world", reporter.getWorld().getName());
        // saveReport logs its own failures instead of throwing, so the confirmation, staff alert
        // and log line run either way.
        saveReport(entry);

        // Notify reporter
        plugin.getMessages().send(reporter, "&aReport submitted against &f" + targetName + "&a. Staff will review it.");

        // Broadcast to staff
        String staffMsg = plugin.getMessages().getRaw("report.staff-alert",
                "%reporter%", reporter.getName(),
                "%target%", targetName,
                "%reason%", reason);
        // Every online player with the reports permission is alerted, including the reporter if
        // they hold it.
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (online.hasPermission("syvaza.staff.reports")) {
                TextUtil.send(online, staffMsg);
            }
        }
        plugin.getLogger().warning("[Report] " + reporter.getName() + " reported " + targetName + ": " + reason);
        return true;
    }

    private void saveReport(JsonObject entry) {
        try {
            JsonArray arr = loadReports();
            arr.add(entry);
            // FileWriter truncates and rewrites the whole array. When loadReports throws, control
            // skips this block, so the existing file is never opened for writing.
            try (FileWriter writer = new FileWriter(reportsFile)) {
                gson.toJson(arr, writer);
            }
        } catch (Exception ex) {
            // Failures are logged, and the report is not retried.
            plugin.getLogger().warning("Failed to save report: " + ex.getMessage());
        }
    }

    /**
     * A missing or empty file yields an empty array. An unreadable one throws, so saveReport logs
     * the failure and leaves the file as it is.
     */
    private JsonArray loadReports() {
        if (!reportsFile.exists()) return new JsonArray();
        try (FileReader reader = new FileReader(reportsFile)) {
            JsonArray arr = gson.fromJson(reader, JsonArray.class);
            return arr != null ? arr : new JsonArray();
        } catch (Exception ex) {
            throw new IllegalStateException("reports.json could not be read", ex);
        }
    }
}
