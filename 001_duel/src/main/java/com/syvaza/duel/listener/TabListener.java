/*
 * Toggles the player's tab view when they start sneaking, provided tab.shift-toggle is on (it
 * defaults to true). Sneak releases and players in a party match are ignored.
 */
package com.syvaza.duel.listener;

import com.syvaza.duel.SYVAZADuel;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerToggleSneakEvent;

public class TabListener implements Listener {

    private final SYVAZADuel plugin;
    private final Map<UUID, Long> lastToggle = new ConcurrentHashMap<>();

    public TabListener(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onSneak(PlayerToggleSneakEvent event) {
        if (!plugin.getConfig().getBoolean("tab.shift-toggle", true)) {
            return;
        }
        if (!event.isSneaking()) {
            return;
        }

        Player player = event.getPlayer();
        if (plugin.getPartyMatchManager().isInPartyMatch(player)) {
            return;
        }

        // A per-player cooldown of 400 ms applies. The first press compares against 0 and passes;
        // a press at 1300 after one at 1000 (300 ms) is ignored and does not reset the stored
        // time.
        long now = System.currentTimeMillis();
        long last = lastToggle.getOrDefault(player.getUniqueId(), 0L);
        if (now - last < 400L) {
            return;
        }

        lastToggle.put(player.getUniqueId(), now);
        plugin.getTabManager().toggleView(player);
    }
}
