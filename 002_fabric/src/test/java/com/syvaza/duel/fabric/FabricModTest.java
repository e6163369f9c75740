/*
 * Drives the mod through a test Fabric server with console-style lines and checks the printed
 * output and the files the mod writes. Before each test the config folder is deleted and a new
 * server is started. run clears the output first, so each assertion sees only what its own lines
 * printed. restart stops the server and starts a new one over the same files, so the tests can
 * check what survives on disk. profile and editConfig reach those files directly: one locates a
 * player's profile JSON, and the other edits config.json as plain text.
 */
package com.syvaza.duel.fabric;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvaza.stub.fabric.FabricServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The mod driven through the stand-in Fabric server exactly as console lines, then the rules it rests on. */
class FabricModTest {
    /**
     * A relative path, so it resolves against the working directory, where the mod writes
     * config.json and data/profiles.
     */
    private static final Path DIR = Path.of("config", "mcrpvpduel");
    private FabricServer server;

    @BeforeEach
    void start() throws Exception {
        if (Files.exists(DIR)) {
            // Deletes in reverse path order so each file goes before its folder; File.delete on a
            // folder that is not empty just returns false.
            try (Stream<Path> files = Files.walk(DIR)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        // The first start goes through restart too; server is still null then, so nothing is
        // stopped.
        restart();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private void restart() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new FabricServer();
        server.start();
    }

    /** Runs console lines and returns all that they printed, one string. */
    private String run(String... lines) {
        // Without the clear, text printed by earlier lines would leak into this call's result and
        // could satisfy a contains check by accident.
        server.output().clear();
        for (String line : lines) {
            server.line(line);
        }
        return String.join("\n", server.output());
    }

    private static Path profile(String name) {
        // nameUUIDFromBytes on "OfflinePlayer:" + name gives the name-based UUID used for offline
        // players, which is what the profile files are named by.
        return DIR.resolve("data/profiles/" + UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)) + ".json");
    }

    private static void editConfig(String from, String to) throws IOException {
        Path file = DIR.resolve("config.json");
        String json = Files.readString(file);
        // Fails loudly, naming the missing text, when the default config no longer holds it;
        // otherwise replace would change nothing and the test would run on defaults.
        assertTrue(json.contains(from), from);
        Files.writeString(file, json.replace(from, to));
    }

    /** Both players join the ranked sword queue from the screen and are paired by matchmaking. */
    private String rankedMatch() {
        // Slot 19 is the first gamemode button, which is sword in the default config, and the
        // final wait gives matchmaking time to pair them.
        return run("join Alice", "join Bob", "Alice /syvaza queue ranked", "click Alice 19",
            "Bob /syvaza queue ranked", "click Bob 19", "wait 21");
    }

    @Test
    void startWritesDefaultConfigAndReloadReadsEdits() throws Exception {
        assertTrue(Files.exists(DIR.resolve("config.json")));
        assertTrue(run("console /syvaza").contains("[console] SYVAZA Duel (Fabric) — /syvaza queue ranked|unranked|leave"));
        // A player without permission gets the dispatcher's unknown-command reply, which is what a
        // node whose requirement fails leads to.
        assertTrue(run("join Alice", "Alice /syvaza reload").contains("[Alice] Unknown or incomplete command"));
        editConfig("&bSYVAZA&8", "&bDUELS&8");
        assertTrue(run("console /syvaza reload").contains("[console] SYVAZA config reloaded."));
        assertTrue(run("hold Alice 8", "use Alice").contains("[Alice] [DUELS] Region: eu"));
        // A second axe duel started after a reload, while the first still runs, is expected at x
        // 492.5, not at the -7.5 that another test checks for the first duel.
        run("join Bob", "Alice /duel Bob axe", "console /syvaza reload", "join Carol", "join Dave", "Carol /duel Dave axe");
        assertTrue(run("wait 101", "inv Carol").contains("at 492.5 101.5 0.5"));
    }

    @Test
    void joinGivesTaggedLobbyItemsAndUsingThemRunsTheirAction() throws Exception {
        String inv = run("join Alice", "inv Alice");
        assertTrue(inv.contains("at 0.5 64.0 0.5"));
        assertTrue(inv.contains("0: 1 diamond_sword {custom_name=Ranked Queue (Right Click), lore=[Play for Elo.], custom_data={syvaza_action=ranked}}"));
        assertTrue(run("use Alice", "screen Alice").contains("19: 1 diamond_sword {custom_name=Sword, lore=[Click to join Ranked queue.]}"));
        assertTrue(run("hold Alice 1", "use Alice", "screen Alice").contains("Click to join Unranked queue."));
        assertTrue(run("hold Alice 4", "use Alice").contains("[Alice] [SYVAZA] Party system coming soon on Fabric."));
        assertTrue(run("hold Alice 7", "use Alice").contains("[Alice] [SYVAZA] Kit editor: use /syvaza kit <gamemode>"));
        assertTrue(run("hold Alice 6", "use Alice", "screen Alice").contains("Alice's screen: ✸ Settings"));
        // Removing the material key from the slot 7 item makes that item fall back to a book after
        // a reload.
        editConfig("\"material\": \"COMPASS\", ", "");
        assertTrue(run("console /syvaza reload", "join Bob", "inv Bob").contains("7: 1 book"));
    }

    @Test
    void queueScreenJoinsQueueLeaveWorksAndMatchmakingPairs() {
        // Slot 20 is the second gamemode button, axe here, and the click also closes the screen.
        String joined = run("join Alice", "join Bob", "Alice /syvaza queue unranked", "click Alice 20", "screen Alice");
        assertTrue(joined.contains("[Alice] [SYVAZA] You joined the unranked axe queue."));
        assertTrue(joined.contains("Alice has no open screen"));
        // Alice left before Bob joined, so Bob waits alone and no match is announced.
        String left = run("Alice /syvaza queue leave", "Bob /syvaza queue unranked", "click Bob 20", "wait 41");
        assertTrue(left.contains("[Alice] [SYVAZA] You left the queue."));
        assertFalse(left.contains("Match found"));
        assertTrue(run("Alice /syvaza queue unranked", "click Alice 20", "wait 21").contains("[Alice] [SYVAZA] Match found!"));
    }

    @Test
    void rankedDuelCountsRoundsChangesEloAndReturnsToLobby() {
        assertTrue(rankedMatch().contains("[Bob] [SYVAZA] First to 2 (FT2)"));
        String fight = run("wait 101", "inv Alice");
        assertTrue(fight.contains("[Alice] [SYVAZA] The fight starts in 1..."));
        assertTrue(fight.contains("[Bob] [SYVAZA] Fight!"));
        assertTrue(fight.contains("at -7.5 101.5 0.5"));
        assertTrue(fight.contains("0: 1 diamond_sword {enchantments={sharpness=3}}"));
        // The first name is the one who dies and the second is the killer, as the round message
        // shows.
        String round = run("kill Bob Alice", "respawn Bob", "wait 61");
        assertTrue(round.contains("[Bob] [SYVAZA] Alice won the round. (1-0)"));
        assertTrue(round.contains("[Alice] [SYVAZA] Fight!"));
        // Alice respawns after the next round has already been started; she must still be put in
        // the arena with her kit, with no not-dead error.
        String late = run("kill Alice Bob", "wait 61", "respawn Alice", "wait 21", "inv Alice");
        assertFalse(late.contains("Alice is not dead"));
        assertTrue(late.contains("at -7.5 101.5 0.5") && late.contains("0: 1 diamond_sword"));
        String end = run("kill Bob Alice", "inv Bob");
        // Both players start at 1000. The numbers match the standard Elo formula with K 32: equal
        // ratings give 32 × 0.5 = 16.
        assertTrue(end.contains("[Alice] [SYVAZA] You won the match! (+16 Elo)"));
        assertTrue(end.contains("[Bob] [SYVAZA] You lost the match. (-16 Elo)"));
        assertTrue(end.contains("at 0.5 64.0 0.5"));
        assertTrue(end.contains("syvaza_action=ranked"));
    }

    @Test
    void disconnectDuringCountdownForfeits() {
        rankedMatch();
        assertTrue(run("quit Bob").contains("[Alice] [SYVAZA] You won the match! (+16 Elo)"));
        assertFalse(run("wait 101").contains("Fight!"));
    }

    @Test
    void duelCommandStartsAnUnrankedDuel() {
        String sent = run("join Alice", "join Bob", "Alice /duel Bob axe", "Alice /duel Nobody axe");
        assertTrue(sent.contains("[Alice] [SYVAZA] You started a duel with Bob."));
        assertTrue(sent.contains("[Bob] [SYVAZA] Alice started a axe duel with you."));
        assertTrue(sent.contains("[Alice] No player was found"));
        String fight = run("wait 101", "inv Bob");
        assertTrue(fight.contains("40: 1 shield"));
        String left = run("Bob /leave", "Alice /stats");
        // An unranked forfeit prints no Elo and leaves wins and losses at 0, unlike the ranked
        // forfeit checked further down.
        assertFalse(left.contains("Elo"));
        assertTrue(left.contains("[Alice] [SYVAZA] Stats: W 0 | L 0"));
    }

    @Test
    void kitCommandGivesTheConfiguredKit() {
        String inv = run("join Alice", "Alice /syvaza kit nethpot", "inv Alice");
        assertTrue(inv.contains("[Alice] [SYVAZA] Applied kit: nethpot"));
        assertTrue(inv.contains("1: 16 golden_apple"));
        assertTrue(inv.contains("2: 1 potion {potion_contents=strong_strength}"));
        assertTrue(inv.contains("40: 1 totem_of_undying"));
    }

    @Test
    void setspawnNeedsOpAndSpawnSurvivesRestart() throws Exception {
        assertTrue(run("join Alice", "Alice /setspawn").contains("[Alice] Unknown or incomplete command"));
        // A player needs op for /setspawn, and the spawn keeps the exact coordinates, without the
        // 0.5 centring seen at the default spawn.
        assertTrue(run("op Alice", "move Alice 10 70 -5", "Alice /setspawn").contains("[Alice] Spawn set."));
        assertTrue(run("move Alice 300 80 300", "Alice /spawn", "inv Alice").contains("at 10.0 70.0 -5.0"));
        restart();
        assertTrue(run("join Bob", "inv Bob").contains("at 10.0 70.0 -5.0"));
        // After moving the arenas to the nether, a spawn set by an op standing in a duel arena
        // keeps its world too, so new joiners land in the_nether.
        editConfig("\"world\": \"overworld\"", "\"world\": \"the_nether\"");
        run("console /syvaza reload", "op Bob", "join Carol", "Bob /duel Carol axe", "wait 101", "Bob /setspawn");
        assertTrue(run("join Dave", "inv Dave").contains("in the_nether at -7.5 101.5 0.5"));
    }

    @Test
    void statsCountARankedForfeit() throws Exception {
        rankedMatch();
        String stats = run("Bob /leave", "Alice /stats", "Bob /stats");
        assertTrue(stats.contains("[Alice] [SYVAZA] Stats: W 1 | L 0"));
        assertTrue(stats.contains("[Bob] [SYVAZA] Stats: W 0 | L 1"));
        restart();
        // After the restart the stats can only come from the saved profile; the click on 27
        // toggles Friend Requests.
        assertTrue(run("join Alice", "Alice /stats", "hold Alice 6", "use Alice", "click Alice 27").contains("Stats: W 1 | L 0"));
        // Pins the file format as well: pretty-printed with two-space indents and wins counted per
        // gamemode.
        assertTrue(Files.readString(profile("Alice")).contains("\"winsByGamemode\": {\n    \"sword\": 1\n  }"));
    }

    @Test
    void settingsTogglesAreSavedAndReadBack() throws Exception {
        // With the default start slot 27, slot 27 is Friend Requests (ON to OFF) and slot 35 is
        // Status, clicked twice: ONLINE, INVISIBLE, then DO_NOT_DISTURB.
        String screen = run("join Alice", "hold Alice 6", "use Alice", "click Alice 27", "click Alice 35", "click Alice 35", "screen Alice");
        assertTrue(screen.contains("[Alice] [SYVAZA] Your settings were updated."));
        assertTrue(screen.contains("27: 1 ink_sac {custom_name=Friend Requests, lore=[Current: OFF, Click to toggle]}"));
        assertTrue(screen.contains("Current: DO_NOT_DISTURB"));
        assertTrue(Files.readString(profile("Alice")).contains("\"friendRequests\": \"OFF\""));
        restart();
        assertTrue(run("join Alice", "hold Alice 6", "use Alice", "screen Alice").contains("Current: DO_NOT_DISTURB"));
    }

    @Test
    void eloChangeFollowsTheRatingGapAndIsReadBackFromTheProfile() throws Exception {
        Files.createDirectories(profile("Bob").getParent());
        // A partial profile written before Bob ever joins; the fields that are missing must fall
        // back to defaults.
        Files.writeString(profile("Bob"), "{\"name\": \"Bob\", \"elo\": {\"sword\": 1080}}");
        rankedMatch();
        String end = run("Bob /leave");
        // With Alice at 1000 and Bob at 1080, Alice's expected score is 1/(1+10^(80/400)) ≈ 0.387,
        // and 32 × 0.613 ≈ 19.6, shown as 20.
        assertTrue(end.contains("[Alice] [SYVAZA] You won the match! (+20 Elo)"));
        assertTrue(end.contains("[Bob] [SYVAZA] You lost the match. (-20 Elo)"));
        assertTrue(Files.readString(profile("Bob")).contains("\"sword\": 1060"));
        assertTrue(Files.readString(profile("Alice")).contains("\"sword\": 1020"));
    }

    @Test
    void rankedMatchmakingPairsOnlyWithinTheEloRange() throws Exception {
        Files.createDirectories(profile("Bob").getParent());
        // Bob at 1700 queues first, but Alice and Carol at 1000 are paired with each other, which
        // shows that 700 is outside the allowed range.
        Files.writeString(profile("Bob"), "{\"elo\": {\"sword\": 1700}}");
        String found = run("join Alice", "join Bob", "join Carol", "Bob /syvaza queue ranked", "click Bob 19",
            "Alice /syvaza queue ranked", "click Alice 19", "Carol /syvaza queue ranked", "click Carol 19", "wait 21");
        assertTrue(found.contains("[Carol] [SYVAZA] Match found!"));
        assertFalse(found.contains("[Bob] [SYVAZA] Match found!"));
    }

    @Test
    void kitFromConfigHandlesAliasesAmountsOffhandSlotAndFill() throws Exception {
        // The new kit tests the edge cases. "Sweeping" maps to sweeping_edge and an unknown
        // enchantment is dropped. An amount of 0 gives 1. The two unknown materials leave their
        // slots empty for the COBWEB fill. A namespaced enchantment id works, and strength at
        // level 2 becomes strong_strength.
        editConfig("\"items\": [\n        {\"slot\": 0, \"material\": \"DIAMOND_SWORD\", \"enchantments\": {\"sharpness\": 3}}\n      ]",
            "\"items\": [{\"slot\": 0, \"material\": \"diamond_sword\", \"enchantments\": {\"Sweeping\": 2, \"nosuch\": 1}},"
                + " {\"slot\": 1, \"material\": \"ENDER_PEARL\", \"amount\": 0}, {\"slot\": 2, \"material\": \"NOSUCH\"},"
                + " {\"slot\": 40, \"material\": \"SHIELD\", \"enchantments\": {\"minecraft:unbreaking\": 3}}, {\"slot\": 4, \"material\": \"NO SUCH\"},"
                + " {\"slot\": 3, \"material\": \"POTION\", \"potion\": \"strength\", \"level\": 2}],"
                + " \"fill-empty\": \"COBWEB\"");
        String inv = run("console /syvaza reload", "join Alice", "Alice /syvaza kit sword", "inv Alice");
        assertTrue(inv.contains("0: 1 diamond_sword {enchantments={sweeping_edge=2}}"));
        assertTrue(inv.contains("1: 1 ender_pearl"));
        assertTrue(inv.contains("2: 1 cobweb"));
        assertTrue(inv.contains("3: 1 potion {potion_contents=strong_strength}"));
        assertTrue(inv.contains("40: 1 shield {enchantments={unbreaking=3}}"));
        assertTrue(inv.contains("4: 1 cobweb"));
        // The fill reaches slot 35, while armour such as the helmet at 39, from the part of the
        // kit left unedited, keeps its item.
        assertTrue(inv.contains("35: 1 cobweb"));
        assertTrue(inv.contains("39: 1 diamond_helmet {enchantments={protection=3}}"));
    }
}
