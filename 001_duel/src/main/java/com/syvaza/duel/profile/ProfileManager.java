/*
 * Keeps the in-memory profile cache for online players and moves profiles between that cache and
 * storage. load fills the cache asynchronously on join, require builds a default profile when
 * nothing is cached yet, and unload removes a profile and writes it back. Other code reads
 * profiles through getCached, which returns null until load or require has put one in.
 */
package com.syvaza.duel.profile;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.storage.Storage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileManager
{
    private final SYVAZADuel plugin;
    private final Storage storage;
    private final Map<UUID, PlayerProfile> cache = new ConcurrentHashMap<>();

    public ProfileManager(SYVAZADuel plugin, Storage storage)
    {
        this.plugin = plugin;
        this.storage = storage;
    }

    public PlayerProfile getCached(UUID uuid)
    {
        return cache.get(uuid);
    }

    public void load(org.bukkit.entity.Player player)
    {
        storage.loadProfile(player.getUniqueId(), player.getName()).thenAccept(profile ->
        {
            // A player who left before the load finished is not cached again.
            if (!player.isOnline())
            {
                return;
            }
            // The stored name is refreshed so that a renamed player appears under their current
            // name.
            profile.setName(player.getName());
            cache.put(player.getUniqueId(), profile);
            plugin.getScoreboardManager().update(player);
        });
    }

    public void unload(UUID uuid)
    {
        PlayerProfile profile = cache.remove(uuid);
        if (profile != null)
        {
            // Settings are written by a separate call here; save below writes only the profile.
            storage.saveProfile(profile);
            storage.saveSettings(uuid, profile.getSettings());
        }
    }

    public void save(PlayerProfile profile)
    {
        cache.put(profile.getUuid(), profile);
        storage.saveProfile(profile);
    }

    public PlayerProfile require(org.bukkit.entity.Player player)
    {
        // Creates and caches a default profile without touching storage, so a load that finishes
        // later replaces it; every configured gamemode starts at the configured starting Elo.
        return cache.computeIfAbsent(player.getUniqueId(), uuid ->
        {
            PlayerProfile profile = new PlayerProfile(uuid, player.getName());
            profile.setRegion(plugin.getConfigManager().getDefaultRegion());
            for (String gm : plugin.getConfigManager().getGameModes().keySet())
            {
                profile.setElo(gm, plugin.getConfigManager().getStartingElo());
            }
            return profile;
        });
    }
}
