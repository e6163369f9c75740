package com.syvaza.duel;

import static com.syvaza.duel.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvaza.duel.profile.PlayerProfile;
import com.syvaza.duel.storage.DatabaseManager;
import com.syvaza.duel.storage.FileStorage;
import com.syvaza.duel.storage.Storage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Job 1's reload and SQLite start; the config and storage rules. */
class ReloadAndStorageTest {

    @Test
    void reloadAppliesNewConfigAndKeepsTheLastGoodOneWhenBroken(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root);
        Path config = t.dataFolder().resolve("config.yml");
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(config.toFile());
        yaml.set("gamemodes.bow.name", "Bow");
        yaml.set("elo.starting", 1111);
        yaml.save(config.toFile());
        assertTrue(has(t.run("console /syvaza reload"), "Reloaded."));
        assertTrue(Files.isDirectory(t.dataFolder().resolve("arenas/bow")));
        assertEquals(1111, t.plugin().getConfigManager().getStartingElo());

        Files.writeString(config, "```yaml\n" + Files.readString(config));
        assertTrue(has(t.run("console /syvaza reload"), "config.yml is invalid"));
        assertEquals("Bow", t.plugin().getConfigManager().getGameMode("bow").name());
        assertEquals(1111, t.plugin().getConfigManager().getStartingElo());
        t.close();
    }

    @ParameterizedTest
    @ValueSource(strings = {"file", "sqlite"})
    void storageKeepsProfileAcrossRestartAndRanksIt(String type, @TempDir Path root) throws Exception {
        TestServer t = new TestServer(root, "database.type", type, "elo.starting", 1200);
        Storage storage = t.plugin().getStorage();
        assertEquals(type.equals("file") ? FileStorage.class : DatabaseManager.class, storage.getClass());
        UUID id = UUID.randomUUID();
        PlayerProfile zed = storage.loadProfile(id, "Zed").join();
        assertEquals(1200, zed.getElo("uhc"));
        zed.setElo("sword", 1350);
        zed.getWinsByGamemode().put("sword", 4);
        zed.setGlobalWins(4);
        zed.setBestWinStreak(3);
        storage.saveProfile(zed).join();
        storage.loadProfile(UUID.randomUUID(), "Amy").join();
        t.close();

        t = new TestServer(root, "database.type", type);
        storage = t.plugin().getStorage();
        PlayerProfile back = storage.loadProfile(id, "Zed").join();
        assertEquals(1350, back.getElo("sword"));
        assertEquals(4, back.getWins("sword"));
        assertEquals(3, back.getBestWinStreak());
        assertEquals(List.of("Zed", "Amy"), storage.getLeaderboard("sword_elo", 10).join().stream().map(e -> e.name()).toList());
        assertEquals(4, storage.getLeaderboard("wins", 1).join().get(0).value());
        assertEquals(3, storage.getLeaderboard("win_streak", 1).join().get(0).value());
        t.close();
    }
}
