/*
 * Counts anticheat flags per player, sends throttled alerts to the player, the log and staff, and
 * kicks once the count reaches a configured limit. Every threshold is read from config on each
 * call, so new values apply without rebuilding this object. Both maps are concurrent and keyed by
 * player UUID.
 */
package com.syvaza.duel.anticheat;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.util.TextUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class AnticheatManager {

    private final SYVAZADuel plugin;
    /**
     * Flags since the last kick or clear; entries are removed rather than zeroed, so the next flag
     * starts again at 1.
     */
    private final Map<UUID, Integer> violations = new ConcurrentHashMap<>();
    /**
     * Time in milliseconds of the player's last alert, used only to throttle messages.
     */
    private final Map<UUID, Long> lastAlert = new ConcurrentHashMap<>();

    public AnticheatManager(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() {
        return plugin.getConfig().getBoolean("anticheat.enabled", true);
    }

    public boolean hasBypass(Player player) {
        return player.hasPermission("syvaza.anticheat.bypass");
    }

    public double maxReach() {
        return plugin.getConfig().getDouble("anticheat.max-reach", 3.2D);
    }

    public double maxSpeed() {
        return plugin.getConfig().getDouble("anticheat.max-speed", 0.85D);
    }

    public int maxViolations() {
        return plugin.getConfig().getInt("anticheat.max-violations-before-kick", 8);
    }

    /**
     * Every call that isn't disabled or bypassed is counted; only the alerts are throttled, so
     * with the default limit of 8 the eighth flag kicks even if no alert was sent for it.
     */
    public void flag(Player player, String check, String detail) {
        if (!isEnabled() || hasBypass(player)) {
            return;
        }
        // merge stores 1 for a player with no entry or adds 1 atomically, returning the new total.
        int count = violations.merge(player.getUniqueId(), 1, Integer::sum);
        long now = System.currentTimeMillis();
        Long last = lastAlert.get(player.getUniqueId());
        // At most one alert per 5000 ms: flags at 0, 2000 and 6000 ms alert at 0 and 6000 only.
        if (last == null || now - last > 5000L) {
            lastAlert.put(player.getUniqueId(), now);
            plugin.getMessages().send(player, "&cSuspicious activity detected (&f" + check + "&c).");
            plugin.getLogger().warning("[AC] " + player.getName() + " failed " + check + ": " + detail + " (vl=" + count + ")");
            // notify staff
            for (Player staff : plugin.getServer().getOnlinePlayers()) {
                if (staff.hasPermission("syvaza.staff.reports")) {
                    plugin.getMessages().send(staff, "&c[AC] &f" + player.getName() + " &7- &f" + check + " &7(vl " + count + ")");
                }
            }
        }
        // Uses >=, so a limit of 0 or 1 kicks on the first flag; lastAlert is kept across the
        // kick.
        if (count >= maxViolations()) {
            violations.remove(player.getUniqueId());
            player.kick(TextUtil.component(plugin.getMessages().getRaw("anticheat.kick-message")));
        }
    }

    /**
     * Resets both the count and the alert throttle, so the next flag alerts at once.
     */
    public void clearViolations(Player player) {
        violations.remove(player.getUniqueId());
        lastAlert.remove(player.getUniqueId());
    }
}
