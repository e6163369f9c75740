/*
 * Checks the timed jobs after a finished match: the sidebar refresh, the per-player export, the
 * live Elo export and the Grandmaster tier. It drives ticks until the slower jobs have run, with
 * no wall-clock waits.
 */
package com.syvaza.duel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TimedWorkTest {

    /**
     * Colour codes are stripped so the sidebar entries can be matched as plain text.
     */
    private static String sidebar(TestServer t, String name) {
        return ChatColor.stripColor(t.player(name).getScoreboard().getEntries().toString());
    }

    @Test
    void sidebarRefreshesAndExportAndGrandmasterRunOnTheirTimers(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root);
        t.run("join Alice", "join Bob");
        t.settle();
        t.plugin().getProfileManager().require(t.player("Bob")).setElo("sword", 1100);
        // The 1-round match ends with the kill, and the export of the loser's player file is
        // checked right after.
        t.run("Alice /duel Bob sword 1", "Bob /duel accept Alice", "wait 110", "kill Bob Alice", "wait 5");
        Path export = t.dataFolder().resolve("export");
        assertTrue(Files.exists(export.resolve("players/" + t.player("Bob").getUniqueId() + ".json")));
        var alice = t.plugin().getProfileManager().require(t.player("Alice"));
        alice.setElo("sword", 1800);
        alice.getWinsByGamemode().put("sword", 5);
        t.plugin().getProfileManager().save(alice);
        // Twenty ticks are enough for the sidebar to show the new 5-0 record, but not for the live
        // export or the tier change.
        t.ticks(20);
        assertTrue(sidebar(t, "Alice").contains("Sword: 5-0"), sidebar(t, "Alice"));
        assertFalse(Files.exists(export.resolve("elo-live.json")) || sidebar(t, "Alice").contains("Grandmaster"));
        // Ticks one at a time, at most 100, until the live Elo file appears.
        for (int i = 0; i < 100 && !Files.exists(export.resolve("elo-live.json")); i++) {
            t.ticks(1);
        }
        // Settle lets storage work finish, then twenty more ticks refresh the sidebar so the 1800
        // Elo shows as Grandmaster.
        t.settle();
        t.ticks(20);
        assertTrue(sidebar(t, "Alice").contains("Alice (Grandmaster"), sidebar(t, "Alice"));
        assertTrue(Files.readString(export.resolve("elo-live.json")).contains("\"sword\": 1800"));
        assertTrue(Files.readString(export.resolve("leaderboards.json")).contains("\"category\": \"global_elo\""));
        t.close();
    }
}
