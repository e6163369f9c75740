/*
 * Runs the plugin on a TestServer in a temp folder to check Elo math, rank tiers, queue pairing
 * and how rounds and matches end. It reuses the profile and settled helpers from
 * LobbyQueueDuelTest, and each test closes its server at the end.
 */
package com.syvaza.duel;

import static com.syvaza.duel.LobbyQueueDuelTest.profile;
import static com.syvaza.duel.LobbyQueueDuelTest.settled;
import static com.syvaza.duel.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvaza.duel.queue.QueueType;
import com.syvaza.duel.rank.EloCalculator;
import com.syvaza.duel.rank.RankManager;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules the duels rest on: Elo, rank tiers, matchmaking pairing, round and match end. */
class DuelRulesTest {

    @Test
    void eloChangesAndRankTiers(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root, "elo.k-factor", 40);
        EloCalculator elo = t.plugin().getEloCalculator();
        // Arrays read winner new, loser new, gain, loss. Equal 1000s split the K of 40 in half, 20
        // each way.
        assertArrayEquals(new int[] {1020, 980, 20, -20}, elo.calculate(1000, 1000));
        // A 1400 winner over 1000 has an expected score of about 0.91, so 40 × 0.09 rounds to 4;
        // the upset on the next line gives 36.
        assertArrayEquals(new int[] {1404, 996, 4, -4}, elo.calculate(1400, 1000));
        assertArrayEquals(new int[] {1036, 1364, 36, -36}, elo.calculate(1000, 1400));
        // The loser at 10 would drop to -10 but is held at 0, while the gain stays 20.
        assertArrayEquals(new int[] {25, 0, 20, -20}, elo.calculate(5, 10));
        RankManager ranks = t.plugin().getRankManager();
        assertEquals("Rookie I", ranks.getRank(899, "sword", true, true).displayName());
        assertEquals("Bronze I", ranks.getRank(900, "sword", false, false).displayName());
        assertEquals("Silver III", ranks.getRank(1199, "sword", false, false).displayName());
        assertEquals("Diamond III", ranks.getRank(1800, "sword", true, false).displayName());
        assertEquals("Diamond III", ranks.getRank(1800, "sword", false, true).displayName());
        assertTrue(ranks.getRank(1800, "sword", true, true).grandmaster());
        assertEquals("Diamond III", ranks.getRank(1650, "sword", true, true).displayName());
        t.close();
    }

    @Test
    void rankedPairsClosestEloWithinRangeUnrankedPairsLowestScore(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root);
        List<String> names = List.of("Alice", "Bob", "Carol", "Dave", "Erin", "Finn", "Gina");
        settled(t, names.stream().map(n -> "join " + n).toArray(String[]::new));
        int[] elos = {1000, 1040, 1080, 1000, 1600, 1000, 1600};
        for (int i = 0; i < elos.length; i++) {
            profile(t, names.get(i)).setElo("sword", elos[i]);
        }
        profile(t, "Finn").getWinsByGamemode().put("sword", 10);
        profile(t, "Bob").setRegion("na");
        // Gina, first in line, has nobody in range: she waits and the players behind her are paired
        queue(t, QueueType.RANKED, "Gina", "Alice", "Bob", "Carol");
        queue(t, QueueType.UNRANKED, "Dave", "Erin", "Finn");
        t.ticks(41);
        // Bob at 1040 is closer to Alice than Carol at 1080 is, yet Carol is paired and Bob stays
        // queued; his region is the one other setting changed for him.
        assertEquals(uuid(t, "Carol"), opponent(t, "Alice"));
        // Dave gets Finn, both at 1000, while Erin at 1600 waits.
        assertEquals(uuid(t, "Finn"), opponent(t, "Dave"));
        assertTrue(t.plugin().getQueueManager().isInQueue(t.player("Bob")));
        assertTrue(t.plugin().getQueueManager().isInQueue(t.player("Gina")));
        assertTrue(t.plugin().getQueueManager().isInQueue(t.player("Erin")));
        t.close();
    }

    @Test
    void firstToNWinsCountdownDeathsDoNotScoreQuitForfeits(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root);
        settled(t, "join Alice", "join Bob", "join Carol", "join Dave");
        // Bob's first death comes during the countdown, before the 100-tick wait, so the score
        // below is still 0-0.
        t.run("Alice /duel Bob sword 3", "Bob /duel accept Alice", "kill Bob Alice", "respawn Bob", "wait 100");
        var match = t.plugin().getMatchManager().getMatch(t.player("Alice"));
        assertEquals("0-0", match.roundScoreText());
        // A kill by Alice and a death with no killer both score for Alice, giving 2-0.
        t.run("kill Bob Alice", "wait 100", "kill Bob", "wait 100");
        assertEquals("2-0", match.roundScoreText());
        assertTrue(t.plugin().getMatchManager().isInMatch(t.player("Bob")));
        assertTrue(has(t.run("kill Bob Alice"), "[Alice] SYVAZA » VICTORY! (3-0)"));
        assertFalse(t.plugin().getMatchManager().isInMatch(t.player("Bob")));

        t.run("Carol /duel Dave", "Dave /duel accept Carol", "wait 100", "kill Carol Dave", "wait 20");
        // Dave leads 1-0, but quitting forfeits. Carol wins with the score shown as 0-1 and gets
        // her win and the history record.
        assertTrue(has(t.run("quit Dave"), "[Carol] SYVAZA » VICTORY! (0-1)"));
        assertEquals(1, profile(t, "Carol").getGlobalWins());
        assertEquals(Material.DIAMOND_SWORD, t.player("Carol").getInventory().getItem(0).getType());
        // Match history is looked up by name with a limit of one, and join waits for the storage
        // future.
        assertEquals("Carol", t.plugin().getStorage().getMatchHistory("Dave", 1).join().get(0).winner());
        t.close();
    }

    static UUID uuid(TestServer t, String name) {
        return t.player(name).getUniqueId();
    }

    static UUID opponent(TestServer t, String name) {
        return t.plugin().getMatchManager().getMatch(t.player(name)).getOpponentId(uuid(t, name));
    }

    /**
     * Players join in the order given, so the first name is first in line.
     */
    static void queue(TestServer t, QueueType type, String... names) {
        for (String name : names) {
            t.plugin().getQueueManager().joinQueue(t.player(name), "sword", type);
        }
    }
}
