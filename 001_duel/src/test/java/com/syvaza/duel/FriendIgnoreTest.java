/*
 * Drives a scripted test server through friend and ignore commands, checking the chat each player
 * receives, the friends-only tab view that sneaking turns on, and the ignore list written to disk.
 * Each test opens the server in a fresh JUnit temporary folder and closes it through
 * try-with-resources.
 */
package com.syvaza.duel;

import static com.syvaza.duel.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FriendIgnoreTest {

    /** Runs the lines, lets the storage thread finish, and returns all that was printed. */
    private static List<String> run(TestServer t, String... lines) {
        // Output from the command lines comes first, then whatever settle returns once storage
        // work finishes, so replies sent after asynchronous saves or loads land in the same list
        // the assertions search.
        List<String> out = new ArrayList<>(t.run(lines));
        out.addAll(t.settle());
        return out;
    }

    @Test
    void friendRequestsListJoinNoticeAndSneakTab(@TempDir Path root) throws Exception {
        try (TestServer t = new TestServer(root)) {
            // The joins also go through the helper, so every profile is settled before the first
            // friend command.
            run(t, "join Alice", "join Bob", "join Carol");
            List<String> out = run(t, "Alice /friend add Bob", "Alice /friend add Carol", "Bob /friend requests");
            assertTrue(has(out, "[Bob] SYVAZA » Alice sent you a friend request."), out.toString());
            assertTrue(has(out, "[Bob]  - Alice"));
            out = run(t, "Bob /friend accept Alice", "Carol /friend deny Alice", "Carol /friend requests");
            assertTrue(has(out, "[Alice] SYVAZA » You are now friends with Bob."), out.toString());
            assertTrue(has(out, "[Carol] SYVAZA » Denied the friend request from Alice."));
            assertFalse(has(out, "[Carol]  - Alice"));
            // After Bob quits he is still listed, marked Offline, so the accepted friendship
            // outlives his session.
            out = run(t, "quit Bob", "Alice /friend list");
            assertTrue(has(out, "[Alice]  - Bob Offline"), out.toString());
            out = run(t, "join Bob");
            assertTrue(has(out, "[Alice] SYVAZA » Your friend Bob joined."));

            // With the friends-only tab on, Alice sees Bob, a friend, but not Carol, whose request
            // from Alice was denied.
            out = run(t, "sneak Alice");
            assertTrue(has(out, "[Alice] SYVAZA » Tab: Friends only"), out.toString());
            Player alice = t.player("Alice");
            assertTrue(alice.canSee(t.player("Bob")));
            assertFalse(alice.canSee(t.player("Carol")));
            // Removing the friend hides Bob from Alice at once, without sneaking again.
            out = run(t, "Alice /friend remove Bob");
            assertTrue(has(out, "[Alice] SYVAZA » Removed Bob from your friends."), out.toString());
            assertFalse(alice.canSee(t.player("Bob")));
        }
    }

    @Test
    void ignoreTogglesListsAndIsSaved(@TempDir Path root) throws Exception {
        try (TestServer t = new TestServer(root)) {
            t.run("join Alice", "join Bob", "join Carol");
            String bob = t.player("Bob").getUniqueId().toString();
            // Bob is ignored twice, so the second call toggles him off and the list holds only
            // Carol.
            List<String> out = t.run("Alice /ignore Bob", "Alice /ignore Carol", "Alice /ignore Bob", "Alice /ignore list");
            assertTrue(has(out, "[Alice] SYVAZA » You now ignore Bob."), out.toString());
            assertTrue(has(out, "[Alice] SYVAZA » You no longer ignore Bob."));
            assertTrue(has(out, "[Alice]  - Carol"));
            assertFalse(has(out, "[Alice]  - Bob"));
            // The saved file is read without calling settle and must hold Carol's id but not
            // Bob's, matching the toggled list.
            String saved = Files.readString(t.dataFolder().resolve("data/ignores.json"));
            assertTrue(saved.contains(t.player("Carol").getUniqueId().toString()) && !saved.contains(bob), saved);
        }
    }
}
