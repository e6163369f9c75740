/*
 * Boots the duel plugin: onEnable makes the data folder, loads config, creates the arena folders
 * for each game mode, opens storage, then builds the managers, registers listeners and binds
 * command executors. Managers live in fields and each is handed the plugin itself, so other code
 * reaches them through the getters or through the static instance set first in onEnable. reload
 * re-reads config and re-initialises arena, lobby, mob spawn and scoreboard state in place without
 * rebuilding any manager. onDisable stops the scoreboard and API server and closes storage, each
 * guarded against null.
 */
package com.syvaza.duel;

import com.syvaza.duel.anticheat.AnticheatManager;
import com.syvaza.duel.api.ApiServer;
import com.syvaza.duel.arena.ArenaManager;
import com.syvaza.duel.command.DuelCommand;
import com.syvaza.duel.command.FriendCommand;
import com.syvaza.duel.command.GiftCommand;
import com.syvaza.duel.command.IgnoreCommand;
import com.syvaza.duel.command.LeaderboardsCommand;
import com.syvaza.duel.command.LeaveCommand;
import com.syvaza.duel.command.LinkCommand;
import com.syvaza.duel.command.SYVAZACommand;
import com.syvaza.duel.command.PartyChatCommand;
import com.syvaza.duel.command.PartyCommand;
import com.syvaza.duel.command.RankCommand;
import com.syvaza.duel.command.RanksCommand;
import com.syvaza.duel.command.ReportCommand;
import com.syvaza.duel.command.RulesCommand;
import com.syvaza.duel.command.SetSpawnCommand;
import com.syvaza.duel.command.SpawnCommand;
import com.syvaza.duel.command.SpectateCommand;
import com.syvaza.duel.command.StatsCommand;
import com.syvaza.duel.command.StoreCommand;
import com.syvaza.duel.config.ConfigManager;
import com.syvaza.duel.config.Messages;
import com.syvaza.duel.friend.FriendManager;
import com.syvaza.duel.gamemode.GameModeManager;
import com.syvaza.duel.gui.GuiManager;
import com.syvaza.duel.kit.KitManager;
import com.syvaza.duel.kit.LayoutEditManager;
import com.syvaza.duel.leaderboard.LeaderboardManager;
import com.syvaza.duel.listener.AnticheatListener;
import com.syvaza.duel.listener.GuiListener;
import com.syvaza.duel.listener.KitListener;
import com.syvaza.duel.listener.LayoutEditListener;
import com.syvaza.duel.listener.LobbyInteractListener;
import com.syvaza.duel.listener.MobSpawnListener;
import com.syvaza.duel.listener.PlayerListener;
import com.syvaza.duel.listener.TabListener;
import com.syvaza.duel.lobby.LobbyManager;
import com.syvaza.duel.match.MatchManager;
import com.syvaza.duel.party.PartyManager;
import com.syvaza.duel.party.PartyMatchManager;
import com.syvaza.duel.profile.ProfileManager;
import com.syvaza.duel.punishment.PunishmentManager;
import com.syvaza.duel.queue.QueueManager;
import com.syvaza.duel.rank.EloCalculator;
import com.syvaza.duel.rank.GrandmasterTracker;
import com.syvaza.duel.rank.RankManager;
import com.syvaza.duel.report.ReportManager;
import com.syvaza.duel.scoreboard.ScoreboardManager;
import com.syvaza.duel.social.EloExporter;
import com.syvaza.duel.social.IgnoreManager;
import com.syvaza.duel.spawn.SpawnManager;
import com.syvaza.duel.spectator.SpectatorManager;
import com.syvaza.duel.storage.FileStorage;
import com.syvaza.duel.storage.Storage;
import com.syvaza.duel.storage.StorageFactory;
import com.syvaza.duel.tab.TabManager;
import com.syvaza.duel.world.MobSpawnManager;

import java.io.File;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class SYVAZADuel extends JavaPlugin {

    /**
     * Set at the very start of onEnable, so getInstance already works while the managers below are
     * being constructed; it is null before enable and is not cleared on disable.
     */
    private static SYVAZADuel instance;

    /**
     * Every manager field is assigned once in onEnable; reload reuses the same objects rather than
     * replacing them.
     */
    private ConfigManager configManager;
    private Messages messages;
    private Storage storage;
    private ProfileManager profileManager;
    private RankManager rankManager;
    private GrandmasterTracker grandmasterTracker;
    private EloCalculator eloCalculator;
    private GameModeManager gameModeManager;
    private GuiManager guiManager;
    private QueueManager queueManager;
    private ArenaManager arenaManager;
    private MatchManager matchManager;
    private KitManager kitManager;
    private LayoutEditManager layoutEditManager;
    private PartyManager partyManager;
    private PartyMatchManager partyMatchManager;
    private TabManager tabManager;
    private FriendManager friendManager;
    private SpectatorManager spectatorManager;
    private LeaderboardManager leaderboardManager;
    private ScoreboardManager scoreboardManager;
    private PunishmentManager punishmentManager;
    private LobbyManager lobbyManager;
    private SpawnManager spawnManager;
    private IgnoreManager ignoreManager;
    private EloExporter eloExporter;
    private MobSpawnManager mobSpawnManager;
    private AnticheatManager anticheatManager;
    private ReportManager reportManager;
    /**
     * Stays null if the ApiServer constructor throws; if only start throws, the field keeps the
     * unstarted server and onDisable still calls stop on it.
     */
    private ApiServer apiServer;

    @Override
    public void onEnable() {
        // Assigned before anything else so that any code reached from the constructors below can
        // use getInstance.
        instance = this;
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }
        // Writes the bundled config.yml only when none exists yet, so the folder made just above
        // is in place first.
        saveDefaultConfig();
        configManager = new ConfigManager(this);
        // Config must be loaded before ensureArenaFolders, since the per-game-mode folders come
        // from the game modes it reads.
        configManager.load();
        ensureArenaFolders();
        messages = new Messages(configManager);
        storage = StorageFactory.create(this);
        // If the configured backend's init throws, the error is logged and file storage is used
        // instead; an exception from the file storage's own init is not caught and ends onEnable.
        try {
            storage.init();
        } catch (Exception ex) {
            getLogger().severe("Storage init failed (" + ex.getMessage() + "), falling back to file storage.");
            storage = new FileStorage(this);
            storage.init();
        }

        // Managers are built in this order, each given the plugin; a getter for a manager created
        // further down returns null until its line runs, so any getter call made inside an earlier
        // constructor would see null.
        rankManager = new RankManager(configManager);
        grandmasterTracker = new GrandmasterTracker(this);
        eloCalculator = new EloCalculator(configManager);
        gameModeManager = new GameModeManager(this);
        // Receives whichever storage survived the init attempt above, so profiles may be backed by
        // file storage after a fallback.
        profileManager = new ProfileManager(this, storage);
        guiManager = new GuiManager(this);
        kitManager = new KitManager(this);
        layoutEditManager = new LayoutEditManager(this);
        arenaManager = new ArenaManager(this);
        // init is also called from reload, so it is expected to run more than once on the same
        // manager.
        arenaManager.init();
        matchManager = new MatchManager(this);
        queueManager = new QueueManager(this);
        partyManager = new PartyManager(this);
        partyMatchManager = new PartyMatchManager(this);
        tabManager = new TabManager(this);
        friendManager = new FriendManager(this);
        spectatorManager = new SpectatorManager(this);
        leaderboardManager = new LeaderboardManager(this);
        scoreboardManager = new ScoreboardManager(this);
        scoreboardManager.start();
        punishmentManager = new PunishmentManager(this);
        lobbyManager = new LobbyManager(this);
        spawnManager = new SpawnManager(this);
        ignoreManager = new IgnoreManager(this);
        ignoreManager.load();
        eloExporter = new EloExporter(this);
        eloExporter.start();
        mobSpawnManager = new MobSpawnManager(this);
        anticheatManager = new AnticheatManager(this);
        reportManager = new ReportManager(this);
        // A failure here is logged and swallowed, so the rest of the plugin still enables without
        // the web API.
        try {
            apiServer = new ApiServer(this);
            apiServer.start();
        } catch (Exception ex) {
            getLogger().severe("Web API failed to start (plugin will still run): " + ex.getMessage());
        }

        // Listeners are registered only after every manager field is set, so events cannot reach a
        // handler while a manager is still null.
        getServer().getPluginManager().registerEvents(new GuiListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new TabListener(this), this);
        getServer().getPluginManager().registerEvents(new KitListener(this), this);
        getServer().getPluginManager().registerEvents(new LobbyInteractListener(this), this);
        getServer().getPluginManager().registerEvents(new LayoutEditListener(this), this);
        getServer().getPluginManager().registerEvents(new MobSpawnListener(this), this);
        getServer().getPluginManager().registerEvents(new AnticheatListener(this), this);
        // The punishment manager is itself a listener; the same instance returned by
        // getPunishmentManager handles these events.
        getServer().getPluginManager().registerEvents(punishmentManager, this);

        // Any name not declared in the plugin's command list is skipped by registerCommand and
        // gets no executor.
        registerCommand("syvaza", new SYVAZACommand(this));
        registerCommand("store", new StoreCommand(this));
        registerCommand("ranks", new RanksCommand(this));
        registerCommand("rank", new RankCommand(this));
        registerCommand("rules", new RulesCommand(this));
        registerCommand("stats", new StatsCommand(this));
        registerCommand("leave", new LeaveCommand(this));
        registerCommand("ignore", new IgnoreCommand(this));
        registerCommand("pc", new PartyChatCommand(this));
        registerCommand("gift", new GiftCommand(this));
        registerCommand("report", new ReportCommand(this));
        registerCommand("leaderboards", new LeaderboardsCommand(this));
        registerCommand("friend", new FriendCommand(this));
        registerCommand("party", new PartyCommand(this));
        registerCommand("spectate", new SpectateCommand(this));
        registerCommand("link", new LinkCommand(this));
        registerCommand("duel", new DuelCommand(this));
        registerCommand("spawn", new SpawnCommand(this));
        registerCommand("setspawn", new SetSpawnCommand(this));

        getLogger().info("SYVAZADuel enabled for PaperMC 1.21.11");
    }

    private void ensureArenaFolders() {
        // The root folder name comes from arena.folder, defaulting to arenas; it is created even
        // when no game modes are configured.
        File root = new File(getDataFolder(), getConfig().getString("arena.folder", "arenas"));
        root.mkdirs();
        // Without a config manager only the root folder can be made, since the game mode names
        // come from it.
        if (configManager == null) {
            return;
        }
        // One subfolder per game mode key; for a mode named sumo this yields arenas/sumo. mkdirs
        // does nothing for existing folders, so repeated calls from reload only add folders for
        // new modes.
        for (String gamemode : configManager.getGameModes().keySet()) {
            new File(root, gamemode).mkdirs();
        }
    }

    @Override
    public void onDisable() {
        // The null checks cover a disable that follows an enable which stopped before these fields
        // were assigned.
        if (scoreboardManager != null) {
            scoreboardManager.stop();
        }
        if (apiServer != null) {
            apiServer.stop();
        }
        // Storage is closed last, after the scoreboard and API have been stopped.
        if (storage != null) {
            storage.close();
        }
        getLogger().info("SYVAZADuel disabled.");
    }

    public void reload() {
        configManager.load();
        // An empty game mode map is treated as a failed load; the method returns before touching
        // arenas, lobby, mob spawning or the scoreboard, so those keep their previous state.
        if (configManager.getGameModes().isEmpty()) {
            getLogger().warning("Reload skipped arena/scoreboard refresh because config.yml failed to load.");
            return;
        }
        arenaManager.init();
        lobbyManager.reload();
        mobSpawnManager.reload();
        // Stop then start restarts the scoreboard with the freshly loaded config.
        if (scoreboardManager != null) {
            scoreboardManager.stop();
            scoreboardManager.start();
        }
        // Creates folders for any game modes added in the reloaded config.
        ensureArenaFolders();
    }

    private void registerCommand(String name, CommandExecutor executor) {
        // getCommand returns null when the command isn't declared for this plugin, and that case
        // is silently skipped.
        PluginCommand command = getCommand(name);
        if (command != null) {
            command.setExecutor(executor);
        }
    }

    public static SYVAZADuel getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public Messages getMessages() {
        return messages;
    }

    public Storage getStorage() {
        return storage;
    }

    public ProfileManager getProfileManager() {
        return profileManager;
    }

    public RankManager getRankManager() {
        return rankManager;
    }

    public GrandmasterTracker getGrandmasterTracker() {
        return grandmasterTracker;
    }

    public EloCalculator getEloCalculator() {
        return eloCalculator;
    }

    public GameModeManager getGameModeManager() {
        return gameModeManager;
    }

    public GuiManager getGuiManager() {
        return guiManager;
    }

    public QueueManager getQueueManager() {
        return queueManager;
    }

    public ArenaManager getArenaManager() {
        return arenaManager;
    }

    public MatchManager getMatchManager() {
        return matchManager;
    }

    public KitManager getKitManager() {
        return kitManager;
    }

    public PartyManager getPartyManager() {
        return partyManager;
    }

    public PartyMatchManager getPartyMatchManager() {
        return partyMatchManager;
    }

    public TabManager getTabManager() {
        return tabManager;
    }

    public FriendManager getFriendManager() {
        return friendManager;
    }

    public SpectatorManager getSpectatorManager() {
        return spectatorManager;
    }

    public LeaderboardManager getLeaderboardManager() {
        return leaderboardManager;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public PunishmentManager getPunishmentManager() {
        return punishmentManager;
    }

    public LobbyManager getLobbyManager() {
        return lobbyManager;
    }

    public SpawnManager getSpawnManager() {
        return spawnManager;
    }

    public LayoutEditManager getLayoutEditManager() {
        return layoutEditManager;
    }

    public IgnoreManager getIgnoreManager() {
        return ignoreManager;
    }

    public EloExporter getEloExporter() {
        return eloExporter;
    }

    public MobSpawnManager getMobSpawnManager() {
        return mobSpawnManager;
    }

    public AnticheatManager getAnticheatManager() {
        return anticheatManager;
    }

    public ReportManager getReportManager() {
        return reportManager;
    }

    public ApiServer getApiServer() {
        return apiServer;
    }
}
