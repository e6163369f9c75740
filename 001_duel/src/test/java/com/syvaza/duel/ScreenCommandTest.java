/*
 * Drives menus and commands through console lines and checks the chat and screen lines that come
 * back. Each test goes through TestServer: join players, run lines with one tick after each, and
 * call settle whenever storage work must finish before its output or saved state is checked. Some
 * tests close the server and start a new one on the same folder, so only persisted state carries
 * over.
 */
package com.syvaza.duel;

import static com.syvaza.duel.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScreenCommandTest {

    @Test
    void settingsTogglesAndRegionAreSavedAndReadBackAfterARestart(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root);
        // The wait lets join handling run, and settle makes sure the profile load has finished
        // before any menu is used.
        t.run("join Alice", "wait 15");
        t.settle();
        // Using the item in hotbar slot 6 opens the settings screen. Clicking slots 27 through 35
        // once each moves each of the nine settings to its next value.
        t.run("hold Alice 6", "use Alice");
        for (int slot = 27; slot <= 35; slot++) {
            t.run("click Alice " + slot);
        }
        // Hotbar slot 8 opens the region screen, and its slot 12 picks North America.
        t.run("close Alice", "hold Alice 8", "use Alice");
        assertTrue(has(t.run("click Alice 12"), "Region switched to North America."));
        // Settling before close lets the queued setting and region saves start before the stop.
        t.settle();
        t.close();
        t = new TestServer(root);
        t.run("join Alice", "wait 15");
        t.settle();
        // The settings screen and stats printed after the restart show what was read back from
        // storage.
        List<String> out = t.run("hold Alice 6", "use Alice", "screen Alice", "Alice /stats");
        // Each expected line is the value one click left that setting at; the first and last also
        // pin the slot number and the item.
        for (String value : List.of("27: INK_SAC x1 \"Friend Requests\" | Current: OFF", "Party Invites\" | Current: FRIENDS_ONLY",
                "Direct Messages\" | Current: FRIENDS_ONLY", "Duel Requests\" | Current: FRIENDS_ONLY",
                "Friend Join Notifications\" | Current: OFF", "Profile Visibility\" | Current: PRIVATE",
                "Scoreboard\" | Current: OFF", "Show Elo/Tier\" | Current: OFF", "35: NAME_TAG x1 \"Status\" | Current: INVISIBLE")) {
            assertTrue(has(out, value), value + " in " + out);
        }
        assertTrue(has(out, "Region: NA"), out.toString());
        t.close();
    }

    @Test
    void storeRulesRankAndRanks(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root);
        // All the output of the store, rules, rank and ranks commands, by a player and by the
        // console, is collected in one list and checked below.
        List<String> out = t.run("join Alice", "wait 15", "Alice /store", "screen Alice", "click Alice 40", "console /store",
                "Alice /rules", "console /rank", "Alice /ranks", "screen Alice");
        assertTrue(has(out, "[Alice screen] Store & Socials") && has(out, "19: LAPIS_LAZULI x1 \"Discord\""), out.toString());
        assertTrue(has(out, "[Alice] SYVAZA » Store: https://store.example.com"), out.toString());
        assertTrue(has(out, "[console] SYVAZA » Store: https://store.example.com"), out.toString());
        assertTrue(has(out, "[Alice]  » Be respectful in chat."), out.toString());
        // The console rank listing shows the thresholds and the starting Elo of the config this
        // server was started with.
        assertTrue(has(out, "[console]  Grandmaster — thresholds: [1700]") && has(out, "[console] SYVAZA » Starting Elo: 1000"), out.toString());
        assertTrue(has(out, "[Alice]  - MC++ » https://store.example.com/ranks/mcplusplus"), out.toString());
        assertTrue(has(out, "[Alice screen] ✄ Queue Duels"), out.toString());
        t.close();
    }

    @Test
    void leaderboardScreenCategoryButtonsAndConsoleList(@TempDir Path root) throws Exception {
        // The category list fixes the button order. With five categories and Back at 49,
        // global_elo sits at 45, kills at 47 and sword_elo at 50.
        TestServer t = new TestServer(root, "leaderboards.categories", List.of("global_elo", "wins", "kills", "win_streak", "sword_elo"));
        t.run("join Alice", "join Bob", "wait 15", "Alice /leaderboards");
        t.settle();
        // Slot 47 selects kills, and the settle after it waits for that board to be loaded before
        // the screen is printed.
        t.run("click Alice 47");
        t.settle();
        List<String> out = t.run("screen Alice", "console /leaderboards wins");
        // The console leaderboard answer is produced by storage work, so it only appears in the
        // output after a settle.
        out.addAll(t.settle());
        // The selected category shows as lime dye and the others as gray dye; a "#2" head needs
        // both joined players ranked.
        assertTrue(has(out, "[Alice screen] Leaderboards - kills") && has(out, "47: LIME_DYE x1 \"kills\""), out.toString());
        assertTrue(has(out, "PLAYER_HEAD x1 \"#2 ") && has(out, "45: GRAY_DYE x1 \"global elo\""), out.toString());
        assertTrue(has(out, "49: BARRIER x1 \"Back\"") && has(out, "50: GRAY_DYE x1 \"sword elo\""), out.toString());
        assertTrue(has(out, "[console] SYVAZA » Leaderboard - wins") && has(out, "[console]  #2 "), out.toString());
        t.close();
    }

    @Test
    void statsForOnlineOfflineAndUnknownPlayers(@TempDir Path root) throws Exception {
        // A starting Elo of 1234 is expected to show as Gold I.
        TestServer t = new TestServer(root, "elo.starting", 1234);
        // Bob quits before the query, so his stats must be loaded from storage rather than taken
        // from an online player.
        t.run("join Alice", "join Bob", "wait 15", "quit Bob");
        t.settle();
        List<String> out = t.run("Alice /stats", "Alice /stats Bob", "console /stats Nobody");
        out.addAll(t.settle());
        assertTrue(has(out, "[Alice] SYVAZA » Stats for Alice") && has(out, "[Alice] SYVAZA » Stats for Bob"), out.toString());
        // The Sword line must appear exactly twice, once for the online player and once for the
        // offline one.
        assertTrue(out.stream().filter(line -> line.equals("[Alice]  Sword: 1234 (Gold I)")).count() == 2, out.toString());
        assertTrue(has(out, "[console] SYVAZA » Player not found."), out.toString());
        t.close();
    }

    @Test
    void setSpawnSurvivesARestartSpawnAndRespawnAfterAMatchGoThere(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root);
        t.run("join Alice", "wait 15", "move Alice 10 70 10");
        // Without op the command is refused, so the spawn is only set after the op line.
        assertTrue(has(t.run("Alice /setspawn"), "do not have permission"));
        t.run("op Alice", "Alice /setspawn");
        t.close();
        t = new TestServer(root);
        t.run("join Alice", "join Bob", "wait 15", "move Bob 0 64 30");
        // After the restart a joining player lands at the saved spawn, which has x 10 and y 70.
        assertEquals(10, t.player("Alice").getLocation().getX());
        assertTrue(has(t.run("Bob /spawn"), "Teleported to spawn."));
        assertEquals(70, t.player("Bob").getLocation().getY());
        // The trailing 1 in the duel command is the rounds count, and the 120-tick wait covers the
        // start before the kill. After the respawn the loser is expected at the saved spawn.
        t.run("Alice /duel Bob sword 1", "Bob /duel accept Alice", "wait 120", "kill Bob Alice", "wait 2", "respawn Bob", "wait 2");
        assertEquals(10, t.player("Bob").getLocation().getZ());
        t.close();
    }

    @Test
    void spectateAMatchAndLeave(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root);
        t.run("join Alice", "join Bob", "join Carol", "wait 15");
        // Spectating is refused while the target is not in a match.
        assertTrue(has(t.run("Carol /spectate Alice"), "That player is not in a match."));
        t.run("Alice /duel Bob sword", "Bob /duel accept Alice", "wait 120");
        assertTrue(has(t.run("Carol /spectate Alice"), "Now spectating Alice."));
        Player carol = t.player("Carol");
        assertEquals(GameMode.SPECTATOR, carol.getGameMode());
        assertEquals(t.player("Alice"), carol.getSpectatorTarget());
        // Leaving spectating gives the lobby items back, the book in slot 7 among them, along with
        // adventure mode.
        assertTrue(has(t.run("Carol /spectate leave", "inv Carol"), "7: BOOK x1 \"Kit Editor"));
        assertEquals(GameMode.ADVENTURE, carol.getGameMode());
        assertFalse(t.plugin().getSpectatorManager().isSpectating(carol));
        t.close();
    }
}
