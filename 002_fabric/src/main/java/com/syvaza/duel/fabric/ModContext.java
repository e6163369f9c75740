/*
 * Holds the mod's managers for one server run and ties them to server lifecycle events.
 * onServerStarted builds them in dependency order (config, messages, storage, profiles, then the
 * managers that take this context), so each constructor can reach earlier managers through the
 * getters. tick runs queued server tasks on every tick and matchmaking on every twentieth tick,
 * reload re-reads config and refreshes dependent state, and onServerStopping closes storage. The
 * getters are the shared access point that commands and the other managers use.
 */
package com.syvaza.duel.fabric;

import com.syvaza.duel.fabric.arena.ArenaManager;
import com.syvaza.duel.fabric.config.ConfigManager;
import com.syvaza.duel.fabric.config.Messages;
import com.syvaza.duel.fabric.kit.KitManager;
import com.syvaza.duel.fabric.lobby.LobbyManager;
import com.syvaza.duel.fabric.match.MatchManager;
import com.syvaza.duel.fabric.profile.ProfileManager;
import com.syvaza.duel.fabric.queue.QueueManager;
import com.syvaza.duel.fabric.spawn.SpawnManager;
import com.syvaza.duel.fabric.storage.FileStorage;
import com.syvaza.duel.fabric.util.ServerTasks;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public final class ModContext {
    /**
     * Relative path, so it resolves against the server's working directory; persistent data goes
     * in its data subfolder.
     */
    private final Path configDir = Path.of("config", "mcrpvpduel");
    private ConfigManager configManager;
    private Messages messages;
    private FileStorage storage;
    private ProfileManager profileManager;
    private KitManager kitManager;
    private ArenaManager arenaManager;
    private MatchManager matchManager;
    private QueueManager queueManager;
    private LobbyManager lobbyManager;
    private SpawnManager spawnManager;
    private MinecraftServer server;

    /**
     * Counts only ticks after queueManager exists, and only its value modulo 20 is ever read.
     */
    private int tickCounter;

    public void onServerStarted(MinecraftServer server) {
        this.server = server;
        // Any exception during bootstrap is logged and swallowed, which leaves every manager after
        // the failing step null.
        try {
            // Bootstrap every manager once the server exists.
            this.configManager = new ConfigManager(configDir);
            this.configManager.load();
            this.messages = new Messages(configManager);
            this.storage = new FileStorage(configDir.resolve("data"));
            this.storage.init();
            this.profileManager = new ProfileManager(storage);
            this.kitManager = new KitManager(this);
            this.arenaManager = new ArenaManager(this);
            this.matchManager = new MatchManager(this);
            this.queueManager = new QueueManager(this);
            this.lobbyManager = new LobbyManager(this);
            this.spawnManager = new SpawnManager(configDir);

            SYVAZADuelFabric.LOGGER.info("SYVAZA Duel enabled on Fabric {} — RPVP", server.method_3827());
        } catch (Exception ex) {
            SYVAZADuelFabric.LOGGER.error("Failed to start SYVAZA Duel", ex);
        }
    }

    public void onServerStopping() {
        if (storage != null) {
            storage.close();
        }
    }

    public void tick(MinecraftServer server) {
        // queueManager is assigned late in bootstrap, so nothing runs until startup gets that far,
        // and nothing runs at all if it failed earlier.
        if (queueManager == null) {
            return;
        }

        ServerTasks.tick(server);
        tickCounter++;
        // Matchmaking runs on counter values 20, 40, 60 and so on, while ServerTasks runs every
        // tick.
        if (tickCounter % 20 == 0) {
            queueManager.tickMatchmaking();
        }
    }

    public void reload() {
        try {
            configManager.load();
        } catch (IOException ex) {
            SYVAZADuelFabric.LOGGER.error("Failed to reload config", ex);
            // When loading fails, messages and arena slots are left exactly as they were.
            return;
        }
        messages.reload();
        arenaManager.clearCache();
        SYVAZADuelFabric.LOGGER.info("SYVAZA config reloaded.");
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public Messages getMessages() {
        return messages;
    }

    public FileStorage getStorage() {
        return storage;
    }

    public ProfileManager getProfileManager() {
        return profileManager;
    }

    public KitManager getKitManager() {
        return kitManager;
    }

    public ArenaManager getArenaManager() {
        return arenaManager;
    }

    public MatchManager getMatchManager() {
        return matchManager;
    }

    public QueueManager getQueueManager() {
        return queueManager;
    }

    public LobbyManager getLobbyManager() {
        return lobbyManager;
    }

    public SpawnManager getSpawnManager() {
        return spawnManager;
    }
}
