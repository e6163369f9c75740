/*
 * One waiting player, with join time and ping captured when they enter the queue, and a region
 * that keeps matches within one region.
 */
package com.syvaza.duel.queue;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.profile.PlayerProfile;

import java.util.UUID;

public record QueueEntry(UUID uuid, String gamemode, QueueType type, long joinedAt, int ping, String region)
{
    public QueueEntry(UUID uuid, String gamemode, QueueType type, long joinedAt, int ping)
    {
        this(uuid, gamemode, type, joinedAt, ping, resolveRegion(uuid));
    }

    private static String resolveRegion(UUID uuid)
    {
        // Falls back to "eu" when no plugin instance is set; otherwise uses the cached profile's
        // region, or the configured default if no profile is cached.
        SYVAZADuel plugin = SYVAZADuel.getInstance();
        if (plugin == null)
        {
            return "eu";
        }
        PlayerProfile profile = plugin.getProfileManager().getCached(uuid);
        return profile != null ? profile.getRegion() : plugin.getConfigManager().getDefaultRegion();
    }

    public boolean regionMatches(QueueEntry other)
    {
        return region.equalsIgnoreCase(other.region);
    }
}
