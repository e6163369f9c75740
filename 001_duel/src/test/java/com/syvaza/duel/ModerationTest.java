/*
 * Tests moderation on a scripted server: permission refusal, Elo reset, announcements, natural mob
 * spawn toggling, mutes and bans, whether bans and mutes survive a restart, report storage with
 * its cooldown and handling of an unreadable reports file, and kicks once reach and speed flags
 * reach a configured limit.
 */
package com.syvaza.duel;

import static com.syvaza.duel.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModerationTest {

    @Test
    void opModeratesAnnouncesResetsEloAndTogglesMobSpawns(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root);
        t.run("join Alice", "join Bob", "op Alice");
        t.settle();
        var bob = t.plugin().getProfileManager().require(t.player("Bob"));
        // Bob's sword Elo is raised first so the reset is visible.
        bob.setElo("sword", 1400);
        // Bob, not an operator, is refused; a natural zombie spawn is cancelled until mobspawn is
        // turned on; once muted, Bob's chat is held back and he is told so; the ban kicks him with
        // its reason.
        List<String> out = t.run("Bob /syvaza ban Alice x", "Alice /syvaza resetelo Bob", "Alice /syvaza announce Restart soon",
                "mob zombie natural", "Alice /syvaza mobspawn on", "mob zombie natural", "Alice /syvaza mute Bob spam",
                "chat Bob hello", "Alice /syvaza ban Bob cheating");
        assertTrue(has(out, "[Bob] I'm sorry, but you do not have permission"), out.toString());
        // resetelo brings the 1400 back to 1000.
        assertEquals(1000, bob.getElo("sword"));
        assertTrue(has(out, "[Bob] Restart soon"));
        assertTrue(has(out, "ZOMBIE spawn (NATURAL) cancelled") && has(out, "ZOMBIE spawned (NATURAL)"));
        assertFalse(has(out, "<Bob> hello"));
        assertTrue(has(out, "[Bob] SYVAZA » You are muted."));
        assertTrue(has(out, "[Bob kicked] Banned: cheating"));
        t.close();
    }

    @Test
    void banAndMuteAreReadBackFromStorageAfterRestart(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root);
        t.run("join Alice", "join Bob", "join Carol", "op Alice", "Alice /syvaza ban Bob cheating", "Alice /syvaza mute Carol spam");
        t.settle();
        t.close();
        t = new TestServer(root);
        // Bob's offline-mode id is rebuilt because he has not joined the new server when his
        // punishments are queried.
        UUID bob = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes(StandardCharsets.UTF_8));
        var ban = t.plugin().getStorage().getActivePunishments(bob).join().get(0);
        // The ban was issued without a duration and is read back with an expiry of 0.
        assertEquals("ban cheating Alice 0", ban.type() + " " + ban.reason() + " " + ban.staff() + " " + ban.expiresAt());
        List<String> out = t.run("join Bob", "join Carol");
        // Settling before Carol chats lets the join work finish first; Bob's kick is checked in
        // the same combined output.
        out.addAll(t.settle());
        out.addAll(t.run("chat Carol hi"));
        assertTrue(has(out, "[Bob kicked] Banned: cheating"), out.toString());
        assertTrue(has(out, "[Carol] SYVAZA » You are muted.") && !has(out, "<Carol> hi"));
        t.close();
    }

    @Test
    void reportIsSavedAndSentToStaffThenCoolsDown(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root);
        // Only Carol holds the reports permission, so Dave gets no copy; Bob's second report hits
        // the cooldown and is not saved.
        List<String> out = t.run("join Bob", "join Carol", "join Dave", "perm Carol syvaza.staff.reports",
                "Bob /report Alice flying around", "Bob /report Alice again");
        assertTrue(has(out, "[Carol] [Report] Bob reported Alice: flying around"), out.toString());
        assertFalse(has(out, "[Dave] [Report]"));
        assertTrue(has(out, "[Bob] SYVAZA » Please wait "));
        String saved = Files.readString(t.dataFolder().resolve("data/reports.json"));
        assertTrue(saved.contains("\"reason\": \"flying around\"") && !saved.contains("again"), saved);
        // A reports file that cannot be read is left as it is
        Path reports = t.dataFolder().resolve("data/reports.json");
        // The file is replaced with "[{" and must still read "[{" after Dave's report.
        Files.writeString(reports, "[{");
        t.run("Dave /report Bob cheating");
        assertEquals("[{", Files.readString(reports));
        t.close();
    }

    @Test
    void reachAndSpeedFlagsKickAtTheViolationLimitButSpareBypass(@TempDir Path root) throws Exception {
        // Sets the kick limit to 3 violations.
        TestServer t = new TestServer(root, "anticheat.max-violations-before-kick", 3);
        // Dave, an operator, is still checked: the bypass node has to be granted
        List<String> out = t.run("join Dave", "join Erin", "op Dave", "perm Erin syvaza.anticheat.bypass",
                "move Erin 10.5 64 0.5", "hit Erin Dave", "hit Dave Erin", "move Dave 4.5 64 0.5", "move Dave 4.5 64 1");
        assertFalse(has(out, "[Erin] SYVAZA » Suspicious"), out.toString());
        assertTrue(has(out, "[Dave] SYVAZA » Suspicious activity detected (Reach)."));
        assertFalse(has(out, "kicked"));
        out = t.run("move Dave 0.5 64 1");
        assertTrue(has(out, "[Dave kicked] Kicked for suspicious activity."), out.toString());
        t.close();
    }
}
