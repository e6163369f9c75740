package com.syvaza.duel.social;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvaza.duel.SYVAZADuel;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Persists ignore lists to disk.
 */
public class IgnoreManager {

    private final SYVAZADuel plugin;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Both the map and its per-player sets are concurrent, so lookups may run alongside edits.
     */
    private final Map<UUID, Set<UUID>> ignored = new ConcurrentHashMap<>();
    private File file;

    public IgnoreManager(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads ignore data from disk.
     */
    public void load() {
        // file is assigned only here; calling save() before load() fails and is only logged.
        file = new File(plugin.getDataFolder(), "data/ignores.json");
        file.getParentFile().mkdirs();
        if (!file.exists()) return;
        try (FileReader reader = new FileReader(file)) {
            Type type = new TypeToken<Map<String, List<String>>>() {}.getType();
            Map<String, List<String>> raw = gson.fromJson(reader, type);
            // An empty file parses to null and leaves the map empty.
            if (raw == null) return;
            // A malformed UUID throws and ends the load; entries already put remain.
            raw.forEach((uuid, list) -> {
                Set<UUID> set = ConcurrentHashMap.newKeySet();
                for (String id : list) {
                    set.add(UUID.fromString(id));
                }
                ignored.put(UUID.fromString(uuid), set);
            });
        } catch (Exception ex) {
            plugin.getLogger().warning("Failed to load ignores: " + ex.getMessage());
        }
    }

    /**
     * Saves ignore data to disk.
     */
    public void save() {
        try {
            HashMap<String, List<String>> raw = new HashMap<>();
            // Players whose sets are empty are still written, as empty arrays.
            ignored.forEach((uuid, set) -> raw.put(uuid.toString(), set.stream().map(UUID::toString).toList()));
            try (FileWriter writer = new FileWriter(file)) {
                gson.toJson(raw, writer);
            }
        } catch (Exception ex) {
            plugin.getLogger().warning("Failed to save ignores: " + ex.getMessage());
        }
    }

    /**
     * Adds an ignore entry.
     *
     * @param player ignoring player.
     * @param target ignored player.
     */
    public void ignore(UUID player, UUID target) {
        ignored.computeIfAbsent(player, id -> ConcurrentHashMap.newKeySet()).add(target);
        // Every change rewrites the whole file on the calling thread.
        save();
    }

    /**
     * Removes an ignore entry.
     *
     * @param player ignoring player.
     * @param target ignored player.
     */
    public void unignore(UUID player, UUID target) {
        Set<UUID> set = ignored.get(player);
        if (set != null) {
            set.remove(target);
            save();
        }
    }

    /**
     * Checks whether a player is ignored.
     *
     * @param player ignoring player.
     * @param target ignored player.
     * @return true if ignored.
     */
    public boolean isIgnored(UUID player, UUID target) {
        Set<UUID> set = ignored.get(player);
        return set != null && set.contains(target);
    }

    /**
     * Gets ignored UUIDs for a player.
     *
     * @param player ignoring player.
     * @return ignored set.
     */
    public Set<UUID> getIgnored(UUID player) {
        // Returns the live set when present; the fallback Set.of() is immutable, so callers must
        // not modify the result.
        return ignored.getOrDefault(player, Set.of());
    }
}
