/*
 * Holds one player's per-gamemode Elo, win and loss counts, separate global win and loss totals
 * and a PlayerSettings, all in mutable fields with no locking. ProfileManager builds these from
 * saved JSON through the setters and live maps and serializes them back the same way, and
 * QueueManager reads Elo from them when pairing players.
 */
package com.syvaza.duel.fabric.profile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PlayerProfile {
    private final UUID uuid;
    private String name;
    /**
     * A gamemode with no entry has never had an Elo set; getElo falls back to the caller's
     * starting value without storing it, so this map only grows through setElo.
     */
    private final Map<String, Integer> eloByGamemode = new HashMap<>();
    private final Map<String, Integer> winsByGamemode = new HashMap<>();
    private final Map<String, Integer> lossesByGamemode = new HashMap<>();
    /**
     * Global totals are kept apart, not summed from the per-gamemode maps; addWin and addLoss bump
     * both, but the set methods change only the total.
     */
    private int globalWins;
    private int globalLosses;
    private PlayerSettings settings = new PlayerSettings();

    public PlayerProfile(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID uuid() {
        return uuid;
    }

    public String name() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getElo(String gamemode, int starting) {
        return eloByGamemode.getOrDefault(gamemode, starting);
    }

    public void setElo(String gamemode, int elo) {
        eloByGamemode.put(gamemode, elo);
    }

    public void addWin(String gamemode) {
        globalWins++;
        winsByGamemode.merge(gamemode, 1, Integer::sum);
    }

    public void addLoss(String gamemode) {
        globalLosses++;
        lossesByGamemode.merge(gamemode, 1, Integer::sum);
    }

    public int getWins(String gamemode) {
        return winsByGamemode.getOrDefault(gamemode, 0);
    }

    public int getLosses(String gamemode) {
        return lossesByGamemode.getOrDefault(gamemode, 0);
    }

    public int getGlobalWins() {
        return globalWins;
    }

    public int getGlobalLosses() {
        return globalLosses;
    }

    public void setGlobalWins(int globalWins) {
        this.globalWins = globalWins;
    }

    public void setGlobalLosses(int globalLosses) {
        this.globalLosses = globalLosses;
    }

    /**
     * Live maps like getEloByGamemode; ProfileManager saves and restores them.
     */
    public Map<String, Integer> getWinsByGamemode() {
        return winsByGamemode;
    }

    public Map<String, Integer> getLossesByGamemode() {
        return lossesByGamemode;
    }

    public Map<String, Integer> getEloByGamemode() {
        return eloByGamemode;
    }

    public PlayerSettings getSettings() {
        return settings;
    }

    public void setSettings(PlayerSettings settings) {
        // A null settings object is replaced with defaults, so getSettings never returns null.
        this.settings = settings != null ? settings : new PlayerSettings();
    }
}
