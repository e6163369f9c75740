/*
 * Maps a leader's permissions to a party size cap, a tier label and the right to go public,
 * keeping no state of its own.
 */
package com.syvaza.duel.party;

import org.bukkit.entity.Player;

public final class PartyLimits {

    private PartyLimits() {}

    /**
     * Tiers are tested from largest down, so a leader holding both the 64 and 16 permissions gets
     * 64; holding none gives 8.
     */
    public static int maxSize(Player leader) {
        if (leader.hasPermission("syvaza.party.size.64")) {
            return 64;
        }
        if (leader.hasPermission("syvaza.party.size.24")) {
            return 24;
        }
        if (leader.hasPermission("syvaza.party.size.16")) {
            return 16;
        }
        return 8;
    }

    public static boolean canMakePublic(Player leader) {
        return leader.hasPermission("syvaza.party.public");
    }

    /**
     * Tests tiers in the same order as maxSize, so the label matches the cap.
     */
    public static String tierLabel(Player leader) {
        if (leader.hasPermission("syvaza.party.size.64")) {
            return "MC+++";
        }
        if (leader.hasPermission("syvaza.party.size.24")) {
            return "MC++";
        }
        if (leader.hasPermission("syvaza.party.size.16")) {
            return "MC+";
        }
        return "Default";
    }
}
