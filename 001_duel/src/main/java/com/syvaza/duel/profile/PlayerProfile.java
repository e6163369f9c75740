/*
 * Holds one player's duel record in memory: identity, region, overall wins, losses, kills and
 * streaks, plus per-gamemode Elo, wins and losses keyed by gamemode string, and a settings object.
 * The setters only store values, so callers must keep related fields consistent, for example
 * raising bestWinStreak when winStreak passes it. Lookups for a gamemode with no entry fall back
 * to fixed defaults rather than returning null.
 */
package com.syvaza.duel.profile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlayerProfile
{
    private final UUID uuid;
    private String name;
    private String region;
    private int globalWins;
    private int globalLosses;
    private int kills;
    private int winStreak;
    private int bestWinStreak;
    private final Map<String, Integer> eloByGamemode = new HashMap<>();
    private final Map<String, Integer> winsByGamemode = new HashMap<>();
    private final Map<String, Integer> lossesByGamemode = new HashMap<>();
    private PlayerSettings settings = new PlayerSettings();

    public PlayerProfile(UUID uuid, String name)
    {
        this.uuid = uuid;
        this.name = name;
        // New profiles start in the "eu" region; ProfileManager.require overwrites this with the
        // configured default region.
        this.region = "eu";
    }

    public UUID getUuid()
    {
        return uuid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getRegion()
    {
        return region;
    }

    public void setRegion(String region)
    {
        this.region = region;
    }

    public int getGlobalWins()
    {
        return globalWins;
    }

    public void setGlobalWins(int globalWins)
    {
        this.globalWins = globalWins;
    }

    public int getGlobalLosses()
    {
        return globalLosses;
    }

    public void setGlobalLosses(int globalLosses)
    {
        this.globalLosses = globalLosses;
    }

    public int getKills()
    {
        return kills;
    }

    public void setKills(int kills)
    {
        this.kills = kills;
    }

    public int getWinStreak()
    {
        return winStreak;
    }

    public void setWinStreak(int winStreak)
    {
        this.winStreak = winStreak;
    }

    public int getBestWinStreak()
    {
        return bestWinStreak;
    }

    public void setBestWinStreak(int bestWinStreak)
    {
        this.bestWinStreak = bestWinStreak;
    }

    /**
     * Returns the live map rather than a copy, so changes made through it alter this profile
     * directly; the wins and losses map getters below behave the same way.
     */
    public Map<String, Integer> getEloByGamemode()
    {
        return eloByGamemode;
    }

    public int getElo(String gamemode)
    {
        // A gamemode that was never rated reads as 1000, and reading it does not add an entry to
        // the map.
        return eloByGamemode.getOrDefault(gamemode, 1000);
    }

    public void setElo(String gamemode, int elo)
    {
        eloByGamemode.put(gamemode, elo);
    }

    public Map<String, Integer> getWinsByGamemode()
    {
        return winsByGamemode;
    }

    public Map<String, Integer> getLossesByGamemode()
    {
        return lossesByGamemode;
    }

    public int getWins(String gamemode)
    {
        return winsByGamemode.getOrDefault(gamemode, 0);
    }

    public int getLosses(String gamemode)
    {
        return lossesByGamemode.getOrDefault(gamemode, 0);
    }

    public PlayerSettings getSettings()
    {
        return settings;
    }

    public void setSettings(PlayerSettings settings)
    {
        this.settings = settings;
    }

    public double getWinRate()
    {
        int total = globalWins + globalLosses;
        // Gives a percentage over all games and returns 0.0 when no games were played: 3 wins and
        // 1 loss give 3 / 4 * 100 = 75.0.
        return total == 0 ? 0.0 : ((double) globalWins / total) * 100.0;
    }
}
