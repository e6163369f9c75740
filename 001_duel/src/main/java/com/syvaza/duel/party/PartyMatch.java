/*
 * Holds one party match's state: its id, the leader of the party that started it, gamemode, mode
 * and arena. Alongside these are sets for everyone taking part, those still alive and the two
 * teams, plus an ended flag. The sets are handed out live for callers to fill and trim.
 */
package com.syvaza.duel.party;

import com.syvaza.duel.arena.ArenaInstance;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PartyMatch {

    private final UUID id;
    private final UUID partyLeaderId;
    private final String gamemode;
    private final PartyMode mode;
    private final ArenaInstance arenaInstance;
    /**
     * containsPlayer reads this set, not alive.
     */
    private final Set<UUID> participants = new HashSet<>();
    private final Set<UUID> alive = new HashSet<>();
    private final Set<UUID> redTeam = new HashSet<>();
    private final Set<UUID> blueTeam = new HashSet<>();
    private boolean ended;

    public PartyMatch(UUID id, UUID partyLeaderId, String gamemode, PartyMode mode, ArenaInstance arenaInstance) {
        this.id = id;
        this.partyLeaderId = partyLeaderId;
        this.gamemode = gamemode;
        this.mode = mode;
        this.arenaInstance = arenaInstance;
    }

    public UUID getId() { return id; }
    public UUID getPartyLeaderId() { return partyLeaderId; }
    public String getGamemode() { return gamemode; }
    public PartyMode getMode() { return mode; }
    public ArenaInstance getArenaInstance() { return arenaInstance; }
    public Set<UUID> getParticipants() { return participants; }
    public Set<UUID> getAlive() { return alive; }
    public Set<UUID> getRedTeam() { return redTeam; }
    public Set<UUID> getBlueTeam() { return blueTeam; }
    public boolean isEnded() { return ended; }
    public void setEnded(boolean ended) { this.ended = ended; }

    public boolean containsPlayer(UUID uuid) {
        return participants.contains(uuid);
    }

    /**
     * Same order as Party.getTeam: red first, then blue, else NONE.
     */
    public PartyTeam teamOf(UUID uuid) {
        if (redTeam.contains(uuid)) {
            return PartyTeam.RED;
        }
        if (blueTeam.contains(uuid)) {
            return PartyTeam.BLUE;
        }
        return PartyTeam.NONE;
    }

    /**
     * Returns the first alive red player in HashSet order, so which one is unspecified. Gives null
     * when no red player is alive, or when that player is offline, since Bukkit.getPlayer then
     * returns null.
     */
    public Player getAnyAliveRed() {
        for (UUID id : alive) {
            if (redTeam.contains(id)) {
                return Bukkit.getPlayer(id);
            }
        }
        return null;
    }

    /**
     * Works like getAnyAliveRed, but for the blue team.
     */
    public Player getAnyAliveBlue() {
        for (UUID id : alive) {
            if (blueTeam.contains(id)) {
                return Bukkit.getPlayer(id);
            }
        }
        return null;
    }
}
