/*
 * Cancels a creature spawn whenever MobSpawnManager.shouldCancel says so. It never sets the event
 * back to uncancelled, so a spawn stopped elsewhere stays stopped.
 */
package com.syvaza.duel.listener;

import com.syvaza.duel.SYVAZADuel;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class MobSpawnListener implements Listener {

    private final SYVAZADuel plugin;

    public MobSpawnListener(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onSpawn(CreatureSpawnEvent event) {
        if (plugin.getMobSpawnManager().shouldCancel(event)) {
            event.setCancelled(true);
        }
    }
}
