/*
 * Checks three things, each on a server started in its own temporary folder and closed at the end.
 * First, a reload applies an edited config.yml, and a broken one is refused while the last good
 * values stay. Second, the file and SQLite storage both keep a profile across a restart, finish
 * writes still queued when the server stops, and rank stored players. Third, file storage leaves
 * files it cannot parse untouched.
 */
package com.syvaza.duel;

import static com.syvaza.duel.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvaza.duel.config.ConfigManager;
import com.syvaza.duel.profile.PlayerProfile;
import com.syvaza.duel.storage.DatabaseManager;
import com.syvaza.duel.storage.FileStorage;
import com.syvaza.duel.storage.Storage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Reload and the SQLite start; the config and storage rules. */
class ReloadAndStorageTest {

    @Test
    void reloadAppliesNewConfigAndKeepsTheLastGoodOneWhenBroken(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root);
        // TestServer wrote this file before start, so editing and saving it here changes what the
        // next reload reads.
        Path config = t.dataFolder().resolve("config.yml");
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(config.toFile());
        // Adding a game mode named bow is what makes the reload create the arenas/bow folder
        // checked below.
        yaml.set("gamemodes.bow.name", "Bow");
        yaml.set("elo.starting", 1111);
        yaml.save(config.toFile());
        assertTrue(has(t.run("console /syvaza reload"), "Reloaded."));
        assertTrue(Files.isDirectory(t.dataFolder().resolve("arenas/bow")));
        assertEquals(1111, t.plugin().getConfigManager().getStartingElo());

        // Putting a code-fence line in front makes the file unparsable, so the reload must report
        // it invalid and keep the bow mode and the starting Elo of 1111 from the previous reload.
        Files.writeString(config, "```yaml\n" + Files.readString(config));
        assertTrue(has(t.run("console /syvaza reload"), "config.yml is invalid"));
        assertEquals("Bow", t.plugin().getConfigManager().getGameMode("bow").name());
        assertEquals(1111, t.plugin().getConfigManager().getStartingElo());
        // A first load of the broken file still reads the messages
        ConfigManager first = new ConfigManager(t.plugin());
        first.load();
        assertEquals("&cPlayer not found.", first.msg("errors.player-not-found"));
        t.close();
    }

    @ParameterizedTest
    @ValueSource(strings = {"file", "sqlite"})
    void storageKeepsProfileAcrossRestartAndRanksIt(String type, @TempDir Path root) throws Exception {
        // The first start sets the starting Elo to 1200. The restart below leaves it out, so the
        // values read back must come from storage.
        TestServer t = new TestServer(root, "database.type", type, "elo.starting", 1200);
        Storage storage = t.plugin().getStorage();
        assertEquals(type.equals("file") ? FileStorage.class : DatabaseManager.class, storage.getClass());
        UUID id = UUID.randomUUID();
        // An unknown id creates a profile at the starting Elo, so every mode, uhc included, reads
        // 1200.
        PlayerProfile zed = storage.loadProfile(id, "Zed").join();
        assertEquals(1200, zed.getElo("uhc"));
        zed.setElo("sword", 1350);
        zed.getWinsByGamemode().put("sword", 4);
        zed.setGlobalWins(4);
        zed.setBestWinStreak(3);
        storage.saveProfile(zed).join();
        // A second profile left at 1200 sword Elo ranks below the 1350 set above in the sword_elo
        // board.
        storage.loadProfile(UUID.randomUUID(), "Amy").join();
        // Writes still queued at close are carried out
        for (int i = 0; i < 4; i++) {
            storage.getLeaderboard("wins", 10);
        }
        zed.setKills(9);
        storage.saveProfile(zed);
        t.close();

        t = new TestServer(root, "database.type", type);
        storage = t.plugin().getStorage();
        PlayerProfile back = storage.loadProfile(id, "Zed").join();
        assertEquals(1350, back.getElo("sword"));
        assertEquals(4, back.getWins("sword"));
        assertEquals(3, back.getBestWinStreak());
        assertEquals(9, back.getKills());
        // Name look-ups at once, more than the workers, all finish
        CompletableFuture<?>[] lookups = new CompletableFuture<?>[8];
        for (int i = 0; i < lookups.length; i++) {
            lookups[i] = storage.loadProfileByName("zed");
        }
        CompletableFuture.allOf(lookups).get(10, TimeUnit.SECONDS);
        // Sword Elo 1350 beats 1200, so the order is the first profile, then the second.
        assertEquals(List.of("Zed", "Amy"), storage.getLeaderboard("sword_elo", 10).join().stream().map(e -> e.name()).toList());
        // The wins and win_streak boards are read back as the 4 wins and best streak of 3 saved
        // before the restart.
        assertEquals(4, storage.getLeaderboard("wins", 1).join().get(0).value());
        assertEquals(3, storage.getLeaderboard("win_streak", 1).join().get(0).value());
        t.close();
    }

    @Test
    void fileStorageNeverWritesOverAFileItCannotRead(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root);
        Storage storage = t.plugin().getStorage();
        UUID id = UUID.randomUUID();
        Path player = t.dataFolder().resolve("data/players/" + id + ".json");
        Path punishments = t.dataFolder().resolve("data/punishments.json");
        // Both files hold text that does not parse, so each read fails inside the future.
        Files.writeString(player, "{broken");
        Files.writeString(punishments, "[{broken");
        // join wraps the storage failure in a CompletionException. The two reads after it show
        // that neither failed call replaced the broken content.
        assertThrows(CompletionException.class, () -> storage.loadProfile(id, "Zed").join());
        assertThrows(CompletionException.class, () -> storage.addPunishment(id, "ban", "x", 0, "Alice").join());
        assertEquals("{broken", Files.readString(player));
        assertEquals("[{broken", Files.readString(punishments));
        t.close();
    }
}
