/*
 * Covers a player's path from joining to the end of a ranked duel: profile loading with a
 * configured starting Elo, spawn teleport, friend join notices, lobby hotbar items and the screens
 * they open, queue joining and matchmaking, a full first-to-two duel on a text block-list arena,
 * and /duel requests refused by status or invite settings. Small static helpers read back the open
 * screen, a hotbar item, the cached profile and the sidebar text, so assertions check state as
 * well as chat. The settled helper is used wherever a later check depends on storage work having
 * finished.
 */
package com.syvaza.duel;

import static com.syvaza.duel.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvaza.duel.gui.KitSelectorGui;
import com.syvaza.duel.gui.LobbyGui;
import com.syvaza.duel.gui.PartyManageGui;
import com.syvaza.duel.gui.QueueSelectorGui;
import com.syvaza.duel.gui.RegionGui;
import com.syvaza.duel.gui.SettingsGui;
import com.syvaza.duel.profile.PlayerProfile;
import com.syvaza.duel.profile.PlayerSettings;
import com.syvaza.duel.util.TextUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scoreboard.DisplaySlot;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Join and quit, lobby hotbar and screen, queues, duels, /duel. */
class LobbyQueueDuelTest {

    /** Runs the lines, then waits for storage (file storage runs its tasks in order) and 20 ticks. */
    static List<String> settled(TestServer t, String... lines) {
        // Output printed while these lines run is dropped; the list returned is what the 20 ticks
        // afterwards give back.
        for (String line : lines) {
            t.server.line(line);
        }
        // An empty history query is joined as a barrier: file storage runs its tasks in order, so
        // once it completes every storage task queued before it is done.
        t.plugin().getStorage().getMatchHistory("", 1).join();
        return t.ticks(20);
    }

    static InventoryHolder screen(TestServer t, String name) {
        // The top inventory's holder identifies the open GUI, which the tests compare by class.
        return t.player(name).getOpenInventory().getTopInventory().getHolder();
    }

    static Material slot(TestServer t, String name, int slot) {
        var item = t.player(name).getInventory().getItem(slot);
        // Null means the slot is empty.
        return item == null ? null : item.getType();
    }

    static PlayerProfile profile(TestServer t, String name) {
        // Reads the profile manager's cached copy, which some tests change directly to set up a
        // case.
        return t.plugin().getProfileManager().getCached(t.player(name).getUniqueId());
    }

    static String sidebar(TestServer t, String name) {
        var board = t.player(name).getScoreboard();
        // Colour codes are stripped from the sidebar title joined with its entry set, so contains
        // checks match plain text such as "Player: Bob".
        return ChatColor.stripColor(board.getObjective(DisplaySlot.SIDEBAR).getDisplayName() + board.getEntries());
    }

    @Test
    void joinLoadsProfileSendsToLobbyTellsFriendsAndQuitSaves(@TempDir Path root) throws Exception {
        // A starting Elo of 1200 lets Alice's uhc rating show the setting applies to a gamemode
        // with no saved result.
        TestServer t = new TestServer(root, "elo.starting", 1200);
        settled(t, "join Alice");
        // Spawn is set after Alice joins, using her world, so only Bob's join tests the teleport
        // to X 5.
        t.plugin().getSpawnManager().setSpawn(new Location(t.player("Alice").getWorld(), 5, 70, 5));
        // Bob's id is the name-based UUID of "OfflinePlayer:" plus his name, the offline-mode
        // form, so the friend link stored before he joins matches the id he gets.
        UUID bob = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes());
        t.plugin().getStorage().addFriend(t.player("Alice").getUniqueId(), bob).join();
        List<String> out = settled(t, "join Bob");
        assertTrue(has(out, "[Alice] SYVAZA » Your friend Bob joined."), out.toString());
        assertEquals(1200, profile(t, "Alice").getElo("uhc"));
        assertEquals(5, t.player("Bob").getLocation().getBlockX());
        assertEquals(Material.DIAMOND_SWORD, slot(t, "Bob", 0));
        assertTrue(sidebar(t, "Bob").contains("Player: Bob"), sidebar(t, "Bob"));
        assertTrue(TextUtil.plain(t.player("Bob").playerListHeader()).contains("Online: 2"));
        // Kills changed in memory must reach the player's JSON file after quit; the history query
        // waits for that save.
        profile(t, "Bob").setKills(7);
        t.run("quit Bob");
        t.plugin().getStorage().getMatchHistory("", 1).join();
        assertTrue(Files.readString(t.dataFolder().resolve("data/players/" + bob + ".json")).contains("\"kills\": 7"));
        t.close();
    }

    @Test
    void hotbarItemsRunTheirActions(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root);
        settled(t, "join Alice");
        // Maps each hotbar slot to the GUI class its item opens; slots 1 and 2 are checked
        // separately because they give a queue screen and a party action instead.
        Map<Integer, Class<?>> screens = Map.of(0, QueueSelectorGui.class, 4, LobbyGui.class, 6, SettingsGui.class,
                7, KitSelectorGui.class, 8, RegionGui.class);
        screens.forEach((hotbar, type) -> {
            t.run("hold Alice " + hotbar, "use Alice");
            assertInstanceOf(type, screen(t, "Alice"), "slot " + hotbar);
            t.run("close Alice");
        });
        assertTrue(has(t.run("hold Alice 1", "use Alice", "screen Alice"), "Unranked Queue | Select a gamemode"));
        // Without the public-party permission slot 2 only sends a message; with it, slot 0 becomes
        // a lectern that opens party management, and slot 1 then leaves the party and brings the
        // sword back.
        assertTrue(has(t.run("close Alice", "hold Alice 2", "use Alice"), "Public parties require MC++"));
        t.run("hold Alice 0", "use Alice");
        assertInstanceOf(QueueSelectorGui.class, screen(t, "Alice"));
        t.run("close Alice", "perm Alice syvaza.party.public", "hold Alice 2", "use Alice");
        assertEquals(Material.LECTERN, slot(t, "Alice", 0));
        t.run("hold Alice 0", "use Alice");
        assertInstanceOf(PartyManageGui.class, screen(t, "Alice"));
        t.run("close Alice", "hold Alice 1", "use Alice");
        assertFalse(t.plugin().getPartyManager().isInParty(t.player("Alice")));
        assertEquals(Material.DIAMOND_SWORD, slot(t, "Alice", 0));
        t.close();
    }

    @Test
    void lobbyScreenFromRanksAndItsButtons(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root);
        settled(t, "join Alice");
        // /ranks prints the rank link and opens the lobby screen; there 10 opens the ranked queue
        // selector, 49 goes back and 15 opens settings.
        assertTrue(has(t.run("Alice /ranks"), "MC++ » https://store.example.com/ranks/mcplusplus"));
        assertInstanceOf(LobbyGui.class, screen(t, "Alice"));
        assertTrue(has(t.run("click Alice 10", "screen Alice"), "Ranked Queue | Select a gamemode"));
        t.run("click Alice 49");
        assertInstanceOf(LobbyGui.class, screen(t, "Alice"));
        t.run("click Alice 15");
        assertInstanceOf(SettingsGui.class, screen(t, "Alice"));
        t.close();
    }

    @Test
    void queueScreenJoinsLeaveLeavesAndMatchmakingPairs(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root);
        settled(t, "join Alice", "join Bob");
        // Slot 29 of the ranked selector joins the axe queue; slot 28 of the unranked selector
        // from hotbar 1 joins sword, and two players there are paired within 41 ticks.
        assertTrue(has(t.run("hold Alice 0", "use Alice", "click Alice 29"), "[Alice] SYVAZA » Joined the Ranked queue for axe."));
        assertTrue(has(t.run("Alice /leave"), "Left the queue."));
        assertFalse(t.plugin().getQueueManager().isInQueue(t.player("Alice")));
        t.run("hold Alice 1", "use Alice", "click Alice 28", "hold Bob 1", "use Bob", "click Bob 28");
        assertTrue(has(t.ticks(41), "[Bob] SYVAZA » Match found!"));
        assertEquals("sword", t.plugin().getMatchManager().getMatch(t.player("Alice")).getGamemode());
        t.close();
    }

    @Test
    void rankedDuelOnBlockListArenaToTheEnd(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root);
        // A text arena: an origin line, then block offsets with block ids; stone at 500, 100, 0
        // and Alice at X 495.5, which is 500 minus 5 plus half a block, match the stone and red
        // concrete offsets.
        Files.writeString(t.dataFolder().resolve("arenas/sword/a.schem"),
                "origin 0 0 0\n0 0 0 minecraft:stone\n-5 0 0 minecraft:red_concrete\n5 0 0 minecraft:blue_concrete\n");
        settled(t, "join Alice", "join Bob", "join Carol");
        t.run("hold Alice 0", "use Alice", "click Alice 28", "hold Bob 0", "use Bob", "click Bob 28");
        // 41 ticks for matchmaking plus 100 for the countdown before FIGHT! appears.
        List<String> out = t.ticks(41 + 100);
        assertTrue(has(out, "[Alice] SYVAZA » The round starts in 1...") && has(out, "[Bob title] FIGHT!"), out.toString());
        var alice = t.player("Alice");
        assertEquals(495.5, alice.getLocation().getX());
        assertEquals(Material.STONE, alice.getWorld().getBlockAt(500, 100, 0).getType());
        assertEquals(Material.DIAMOND_SWORD, slot(t, "Alice", 0));
        assertEquals(Material.DIAMOND_HELMET, alice.getInventory().getHelmet().getType());
        assertTrue(sidebar(t, "Alice").contains("Mode: Sword (FT2)"), sidebar(t, "Alice"));
        // Carol, in the lobby, is hidden from Alice during the match and visible again after it.
        assertFalse(alice.canSee(t.player("Carol")));
        // "kill Bob Alice" kills Bob with Alice as killer; Alice leads 1 - 0 and Bob's sidebar
        // shows the same score from his side as 0 - 1.
        assertTrue(has(t.run("kill Bob Alice"), "[Alice] You won the round! (1 - 0)"));
        assertTrue(sidebar(t, "Bob").contains("Score: 0 - 1"), sidebar(t, "Bob"));
        t.ticks(100);
        out = t.run("kill Bob Alice", "respawn Bob", "wait 60");
        // Alice ends at 1016, 16 above the 1000 that resetelo also restores elsewhere; two round
        // kills give her 2 kills and a best streak of 1, and the arena block is AIR again once the
        // match is over.
        assertTrue(has(out, "[Alice] SYVAZA » You won the match! (+16 Elo)") && has(out, "[Bob] SYVAZA » You lost the match. (-16 Elo)"));
        assertEquals(1016, profile(t, "Alice").getElo("sword"));
        assertEquals(1, profile(t, "Alice").getBestWinStreak());
        assertEquals(2, profile(t, "Alice").getKills());
        assertEquals(1, profile(t, "Bob").getLosses("sword"));
        assertEquals(Material.DIAMOND_SWORD, slot(t, "Bob", 0));
        assertTrue(alice.canSee(t.player("Carol")));
        assertEquals(Material.AIR, alice.getWorld().getBlockAt(500, 100, 0).getType());
        // History looked up by Bob's name returns this match with Alice as winner and the ranked
        // flag set.
        var record = t.plugin().getStorage().getMatchHistory("Bob", 5).join().get(0);
        assertEquals("Alice", record.winner());
        assertTrue(record.ranked());
        t.close();
    }

    @Test
    void duelRequestAcceptAndRefusals(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root);
        settled(t, "join Alice", "join Bob", "join Carol", "join Dave");
        // Settings are changed on cached profiles directly; Dave's refusal is checked in settled's
        // output, Carol's in the plain run output.
        profile(t, "Carol").getSettings().setStatus(PlayerSettings.PlayerStatus.DO_NOT_DISTURB);
        profile(t, "Dave").getSettings().setDuelRequests(PlayerSettings.InviteSetting.FRIENDS_ONLY);
        assertTrue(has(t.run("Alice /duel Carol"), "That player is do not disturb."));
        assertTrue(has(settled(t, "Alice /duel Dave"), "That player only accepts duels from friends."));
        // "axe 3" chooses the gamemode and the rounds to win, which the match created on accept
        // keeps.
        assertTrue(has(t.run("Alice /duel Bob axe 3"), "[Bob] SYVAZA » Alice challenged you to a axe duel."));
        assertTrue(has(t.run("Bob /duel accept Alice"), "[Alice] SYVAZA » Match found!"));
        var match = t.plugin().getMatchManager().getMatch(t.player("Bob"));
        assertEquals("axe", match.getGamemode());
        assertEquals(3, match.getRoundsToWin());
        // Bob leaving during the countdown gives Alice a 0-0 victory and ends her match; Bob gets
        // his lobby sword back.
        assertTrue(has(t.run("Bob /leave"), "[Alice] SYVAZA » VICTORY! (0-0)"));
        assertFalse(t.plugin().getMatchManager().isInMatch(t.player("Alice")));
        // Left during the countdown: no fight begins afterwards
        assertFalse(has(t.ticks(101), "FIGHT!"));
        assertEquals(Material.DIAMOND_SWORD, slot(t, "Bob", 0));
        t.close();
    }
}
