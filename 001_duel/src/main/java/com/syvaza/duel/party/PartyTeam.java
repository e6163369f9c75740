/*
 * Team labels; finishTeamMatch is only ever passed RED or BLUE here.
 */
package com.syvaza.duel.party;

public enum PartyTeam {
    RED,
    BLUE,
    NONE
}
