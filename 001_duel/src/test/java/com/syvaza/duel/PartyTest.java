/*
 * Tests parties on a scripted server: invites, chat, leader changes and kicks, the menus that
 * invite friends and host a duel, a party free-for-all and a red-versus-blue battle played to the
 * end, size limits from permissions, and public parties. Each test creates its server in the field
 * t, either through the party helper or directly, and the @AfterEach method closes it, so every
 * test must assign t. root is a fresh JUnit temporary folder for each test.
 */
package com.syvaza.duel;

import static com.syvaza.duel.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvaza.duel.party.Party;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PartyTest {
    @TempDir Path root;
    TestServer t;

    /** Starts the server with no countdown; Alice leads a party that each name given joins. */
    private void party(String... members) throws Exception {
        // A countdown of 0 lets matches started from party screens begin without waiting ticks.
        t = new TestServer(root, "arena.countdown-seconds", 0);
        t.run("join Alice", "Alice /party create");
        for (String m : members) {
            // Each member joins, is invited through the /p alias and accepts; settle below
            // finishes storage work before the test starts.
            t.run("join " + m, "Alice /p invite " + m, m + " /party join Alice");
        }
        t.settle();
    }

    private int wins(String name) {
        // require is used because every name passed belongs to an online player.
        return t.plugin().getProfileManager().require(t.player(name)).getGlobalWins();
    }

    @AfterEach
    void stop() {
        t.close();
    }

    @Test
    void commandsChatAndScreensUpToHostDuel() throws Exception {
        party("Bob", "Carol");
        // Promoting Bob lets him demote Alice and transfer leadership back; Alice then kicks Carol
        // and Bob leaves, so Alice is alone.
        List<String> out = t.run("Carol /pc hi all", "Alice /party promote Bob", "Carol /pc new leader", "Bob /party demote Alice",
                "Bob /party transfer Alice", "Alice /party kick Carol", "Bob /party leave");
        assertTrue(has(out, "[Bob] [Party] Carol: hi all"), out.toString());
        assertTrue(has(out, "[Alice] SYVAZA » Bob is now party leader."));
        assertTrue(has(out, "[Bob] [Party] Carol: new leader"));
        assertTrue(has(out, "[Carol] SYVAZA » Alice was demoted."));
        assertTrue(has(out, "[Bob] SYVAZA » Alice is now party leader."));
        assertTrue(has(out, "[Carol] SYVAZA » You were kicked from the party."));
        assertTrue(has(out, "[Bob] SYVAZA » You left the party."));
        assertFalse(t.plugin().getPartyManager().isInParty(t.player("Bob")));

        // Invite Friends screen lists an online friend; clicking the head invites.
        t.run("Alice /friend add Bob", "Bob /friend accept Alice");
        t.settle();
        // Party menu slot 26 opens the Invite Friends screen, where slot 10 is Bob's head.
        t.run("Alice /party menu", "click Alice 26");
        t.settle();
        out = t.run("click Alice 10", "Bob /p join Alice");
        assertTrue(has(out, "[Bob] SYVAZA » Alice invited you to their party."), out.toString());
        // Host duel: opponent -> game mode -> FT2 -> start.
        out = t.run("Alice /p", "click Alice 22", "click Alice 10", "click Alice 10", "click Alice 39", "screen Alice");
        assertTrue(has(out, "Sword Host 1v1"), out.toString());
        assertTrue(has(out, "\"Start Duel (FT2)\" | Fight Bob"));
        // The screen shows the FT2 start button naming Bob, and 49 starts the host duel, which
        // puts Bob in a match.
        out = t.run("click Alice 49");
        assertTrue(has(out, "[Alice] SYVAZA » Alice started a host duel vs Bob (Sword FT2)."), out.toString());
        assertTrue(t.plugin().getMatchManager().isInMatch(t.player("Bob")));

        // After disbanding, Bob's party chat reaches no one.
        out = t.run("Alice /p disband", "Bob /pc anyone?");
        assertTrue(has(out, "[Bob] SYVAZA » The party was disbanded."));
        assertFalse(has(out, "Bob: anyone?"));
    }

    @Test
    void partyFfaPlayedToTheEnd() throws Exception {
        party("Bob", "Carol");
        // In a party, hotbar 0 opens the party screen; 11 picks FFA and 10 picks Sword.
        List<String> out = t.run("hold Alice 0", "use Alice", "click Alice 11", "click Alice 10");
        assertTrue(has(out, "[Carol] SYVAZA » Alice started Party FFA (Sword)."), out.toString());
        assertTrue(has(out, "[Bob] SYVAZA » The match has started!"));
        // Alice kills both, so she wins with 2 kills and Bob gets a global loss.
        out = t.run("kill Bob Alice", "kill Carol Alice");
        assertTrue(has(out, "[Alice] SYVAZA » VICTORY! You won the party FFA."), out.toString());
        assertTrue(has(out, "[Carol] SYVAZA » DEFEAT! You were eliminated."));
        assertEquals(1, wins("Alice"));
        assertEquals(2, t.plugin().getProfileManager().require(t.player("Alice")).getKills());
        assertEquals(1, t.plugin().getProfileManager().require(t.player("Bob")).getGlobalLosses());
        // The last player killed is back in the lobby, not left spectating
        t.run("respawn Carol", "wait 2");
        assertEquals(GameMode.ADVENTURE, t.player("Carol").getGameMode());
        assertEquals(Material.LECTERN, t.player("Carol").getInventory().getItem(0).getType());
        assertFalse(t.plugin().getPartyMatchManager().isInPartyMatch(t.player("Alice")));
        assertEquals(Material.LECTERN, t.player("Alice").getInventory().getItem(0).getType());
    }

    @Test
    void ffaEndedByAQuitDuringItsCountdownNeverBegins() throws Exception {
        // Uses the default countdown, unlike the party helper; Bob quits during it, and within 101
        // ticks the FFA never starts while Alice keeps the lectern in slot 0.
        t = new TestServer(root);
        t.run("join Alice", "Alice /party create", "join Bob", "Alice /p invite Bob", "Bob /party join Alice");
        t.settle();
        t.run("hold Alice 0", "use Alice", "click Alice 11", "click Alice 10", "quit Bob");
        assertFalse(has(t.ticks(101), "The match has started!"));
        assertEquals(Material.LECTERN, t.player("Alice").getInventory().getItem(0).getType());
    }

    @Test
    void teamBattleWithSwapAndAutoSplitPlayedToTheEnd() throws Exception {
        party("Bob", "Carol", "Dave");
        // Slot 15 splits four players 2 and 2; 10 moves a red player to blue, leaving 1 red, and
        // 22 moves one back, leaving 2 blue.
        t.run("Alice /p", "click Alice 15");
        Party party = t.plugin().getPartyManager().getParty(t.player("Alice"));
        assertEquals(2, party.getRedTeam().size());
        t.run("click Alice 10");
        assertEquals(1, party.getRedTeam().size());
        t.run("click Alice 22");
        assertEquals(2, party.getBlueTeam().size());
        // Names are read from the teams after the swaps, so the kill lines work whatever split was
        // made.
        List<String> red = new ArrayList<>(), blue = new ArrayList<>();
        party.getRedTeam().forEach(id -> red.add(Bukkit.getPlayer(id).getName()));
        party.getBlueTeam().forEach(id -> blue.add(Bukkit.getPlayer(id).getName()));

        // 28 starts the battle; one blue player dies to the first red and the other dies with no
        // killer named, so red wins, its first player gets a win and blue gets none.
        List<String> out = t.run("click Alice 28", "kill " + blue.get(0) + " " + red.get(0), "kill " + blue.get(1));
        assertTrue(has(out, "[" + red.get(1) + "] SYVAZA » VICTORY! Red team wins!"), out.toString());
        assertTrue(has(out, "[" + blue.get(0) + "] SYVAZA » DEFEAT! Your team lost."));
        assertTrue(has(out, "Red team won the battle!"));
        assertEquals(1, wins(red.get(0)));
        assertEquals(0, wins(blue.get(1)));
    }

    @Test
    void sizeLimitComesFromTheHighestSizePermission() throws Exception {
        // Alice plus seven members fill the limit of 8, so P8 is refused until size.16 is granted;
        // after size.64, trying to create again reports a limit of 64.
        party("P1", "P2", "P3", "P4", "P5", "P6", "P7");
        List<String> out = t.run("join P8", "Alice /p invite P8", "P8 /party join Alice");
        assertTrue(has(out, "[P8] SYVAZA » That party is full. (8 max)"), out.toString());
        out = t.run("perm Alice syvaza.party.size.16", "P8 /party join Alice");
        assertTrue(has(out, "[Alice] SYVAZA » P8 joined the party."), out.toString());
        out = t.run("perm Alice syvaza.party.size.64", "Alice /party create");
        assertTrue(has(out, "Party limit: 64 (MC+++)"), out.toString());
    }

    @Test
    void publicPartyNeedsPermissionAndPublicToggles() throws Exception {
        party();
        // Without the public permission the toggle only names the permission, and Bob is refused
        // as the party is private; with it, others see the party announced with its count (1/8),
        // Bob joins, and a second toggle makes it private while Bob stays a member.
        List<String> out = t.run("join Bob", "Alice /p public", "Bob /party join Alice");
        assertTrue(has(out, "[Alice] SYVAZA » Permission: syvaza.party.public"), out.toString());
        assertTrue(has(out, "[Bob] SYVAZA » That party is private."));
        out = t.run("perm Alice syvaza.party.public", "Alice /p public", "Bob /party join Alice", "Alice /p public");
        assertTrue(has(out, "[Bob] Alice opened a public party (1/8)"), out.toString());
        assertTrue(has(out, "[Alice] SYVAZA » Bob joined the party."));
        assertTrue(has(out, "[Alice] SYVAZA » Your party is now PRIVATE."));
        UUID bob = t.player("Bob").getUniqueId();
        assertTrue(t.plugin().getPartyManager().getParty(t.player("Alice")).isMember(bob));
    }
}
