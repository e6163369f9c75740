/*
 * Holds one party's state: a leader kept apart from the members set, pending invites, visibility,
 * mode and duel type, plus red and blue team sets. The getters hand out the live sets, so callers
 * add and remove entries directly. allMembers and size join the leader back in, and setTeam and
 * autoSplitTeams keep each player in at most one team.
 */
package com.syvaza.duel.party;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Party {
    /**
     * Kept out of members; isMember, allMembers and size add it back.
     */
    private UUID leader;
    private final Set<UUID> members = new HashSet<>();
    /**
     * A set, so repeating an invite stores it only once.
     */
    private final Set<UUID> invites = new HashSet<>();
    /**
     * Starts false, so a new party is private until changed.
     */
    private boolean isPublic;
    private PartyMode mode = PartyMode.FFA;
    private PartyDuelType duelType = PartyDuelType.SPLIT;
    private final Set<UUID> redTeam = new HashSet<>();
    private final Set<UUID> blueTeam = new HashSet<>();

    public Party(UUID leader) {
        this.leader = leader;
    }

    public UUID getLeader() { return leader; }
    public void setLeader(UUID leader) { this.leader = leader; }
    public Set<UUID> getMembers() { return members; }
    public Set<UUID> getInvites() { return invites; }
    public boolean isPublic() { return isPublic; }
    public void setPublic(boolean isPublic) { this.isPublic = isPublic; }
    public PartyMode getMode() { return mode; }
    public void setMode(PartyMode mode) { this.mode = mode; }
    public PartyDuelType getDuelType() { return duelType; }
    public void setDuelType(PartyDuelType duelType) { this.duelType = duelType; }

    public boolean isMember(UUID uuid) {
        return leader.equals(uuid) || members.contains(uuid);
    }

    public Set<UUID> allMembers() {
        Set<UUID> all = new HashSet<>(members);
        all.add(leader);
        return all;
    }

    /**
     * Counts distinct players, the leader included: a leader with 3 members gives 4.
     */
    public int size() {
        return allMembers().size();
    }

    public Set<UUID> getRedTeam() { return redTeam; }
    public Set<UUID> getBlueTeam() { return blueTeam; }

    public PartyTeam getTeam(UUID uuid) {
        if (redTeam.contains(uuid)) {
            return PartyTeam.RED;
        }
        if (blueTeam.contains(uuid)) {
            return PartyTeam.BLUE;
        }
        return PartyTeam.NONE;
    }

    /**
     * Removes the player from both teams first, so they move rather than end up in both; NONE just
     * clears them.
     */
    public void setTeam(UUID uuid, PartyTeam team) {
        redTeam.remove(uuid);
        blueTeam.remove(uuid);
        if (team == PartyTeam.RED) {
            redTeam.add(uuid);
        } else if (team == PartyTeam.BLUE) {
            blueTeam.add(uuid);
        }
    }

    /**
     * Both teams are cleared first, so old assignments don't linger. Shuffled players go to red on
     * even indices and to blue on odd ones, so 5 players split 3 red to 2 blue and odd counts
     * favour red.
     */
    public void autoSplitTeams() {
        redTeam.clear();
        blueTeam.clear();
        List<UUID> members = new ArrayList<>(allMembers());
        Collections.shuffle(members);
        for (int i = 0; i < members.size(); i++) {
            if (i % 2 == 0) {
                redTeam.add(members.get(i));
            } else {
                blueTeam.add(members.get(i));
            }
        }
    }
}
