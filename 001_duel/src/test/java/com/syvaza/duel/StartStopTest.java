/*
 * Starts the plug-in, lets one tick pass, and checks the default files and that each listed
 * command has its own executor. It then stops the server and looks for the disabled message.
 */
package com.syvaza.duel;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartStopTest {

    @Test
    void startsWritesDefaultsBindsCommandsAndStops(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root);
        List<String> out = t.ticks(1);
        assertTrue(Files.exists(t.dataFolder().resolve("messages.yml")));
        assertTrue(Files.isDirectory(t.dataFolder().resolve("arenas/sword")));
        for (String name : List.of("syvaza", "store", "ranks", "rank", "rules", "stats", "leave", "ignore", "pc",
                "gift", "report", "leaderboards", "friend", "party", "spectate", "link", "duel", "spawn", "setspawn")) {
            // In Bukkit a command's executor defaults to its owning plug-in, so a different object
            // means a handler was bound.
            assertNotSame(t.plugin(), t.plugin().getCommand(name).getExecutor(), name);
        }
        t.close();
        // The disabled line is printed during stop, so it is taken straight from the server output
        // after close.
        assertTrue(TestServer.has(t.server.takeOutput(), "SYVAZADuel disabled."), out.toString());
    }
}
