package com.syvaza.duel.spawn;

import com.syvaza.duel.SYVAZADuel;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Stores one lobby spawn in spawn.yml in the data folder, so it survives a restart.
 */
public class SpawnManager {

    private final SYVAZADuel plugin;
    private final File file;
    private Location spawn;

    public SpawnManager(SYVAZADuel plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "spawn.yml");
        load();
    }

    /**
     * A missing file, or a world that is not loaded, leaves the spawn unset.
     */
    private void load() {
        if (!file.exists()) {
            return;
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        World world = Bukkit.getWorld(yaml.getString("world", "world"));
        if (world == null) {
            plugin.getLogger().warning("Spawn world '" + yaml.getString("world") + "' is not loaded.");
            return;
        }
        spawn = new Location(world, yaml.getDouble("x"), yaml.getDouble("y"), yaml.getDouble("z"),
                (float) yaml.getDouble("yaw"), (float) yaml.getDouble("pitch"));
    }

    public void setSpawn(Location location) {
        spawn = location.clone();
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.set("world", location.getWorld().getName());
        yaml.set("x", location.getX());
        yaml.set("y", location.getY());
        yaml.set("z", location.getZ());
        yaml.set("yaw", location.getYaw());
        yaml.set("pitch", location.getPitch());
        try {
            yaml.save(file);
        } catch (IOException ex) {
            plugin.getLogger().warning("Failed to save spawn: " + ex.getMessage());
        }
    }

    public boolean hasSpawn() {
        return spawn != null;
    }

    /**
     * Returns a copy, so callers may change it freely.
     */
    public Location getSpawn() {
        return spawn != null ? spawn.clone() : null;
    }

    /**
     * Without a spawn the player stays where they are.
     */
    public void teleportToSpawn(Player player) {
        if (spawn != null) {
            player.teleport(spawn);
        }
    }
}
