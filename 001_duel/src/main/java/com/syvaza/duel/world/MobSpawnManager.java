/*
 * Keeps an on/off switch for mob spawning, read from the "mob-spawn.enabled" config key (default
 * false), and tells callers whether a given creature spawn event should be cancelled.
 */
package com.syvaza.duel.world;

import com.syvaza.duel.SYVAZADuel;

import org.bukkit.event.entity.CreatureSpawnEvent;

public class MobSpawnManager {

    private final SYVAZADuel plugin;
    private boolean enabled;

    public MobSpawnManager(SYVAZADuel plugin) {
        this.plugin = plugin;
        this.enabled = plugin.getConfig().getBoolean("mob-spawn.enabled", false);
    }

    public void reload() {
        // Rereading the config overwrites any value set through setEnabled.
        this.enabled = plugin.getConfig().getBoolean("mob-spawn.enabled", false);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // While mob spawning is disabled, only plugin, spawner, spawn egg and command spawns get through.
    public boolean shouldCancel(CreatureSpawnEvent event) {
        // When enabled, every spawn reason is allowed.
        if (enabled) return false;
        CreatureSpawnEvent.SpawnReason reason = event.getSpawnReason();
        // For example, a NATURAL spawn matches none of these reasons, so it returns true and is
        // cancelled.
        return reason != CreatureSpawnEvent.SpawnReason.CUSTOM
                && reason != CreatureSpawnEvent.SpawnReason.SPAWNER
                && reason != CreatureSpawnEvent.SpawnReason.SPAWNER_EGG
                && reason != CreatureSpawnEvent.SpawnReason.COMMAND;
    }
}
