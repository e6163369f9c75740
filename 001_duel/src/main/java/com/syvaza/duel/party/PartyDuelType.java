/*
 * Names the two ways a party duel can be set up.
 */
package com.syvaza.duel.party;

public enum PartyDuelType {
    SPLIT,
    HOST_BATTLE
}
