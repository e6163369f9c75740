/*
 * Reads config.yml and messages.yml from the plugin data folder, copying the bundled defaults when
 * either file is missing, and turns the gamemodes, ranks and regions sections into immutable
 * records. load() is the entry point: it test-parses config.yml, then clears and refills each
 * collection from the reloaded config, and finally only logs warnings about empty gamemodes or
 * missing kit entries. The getters hand out read-only views of the same collections, so a view
 * taken earlier shows the data of every later load. Message lookups go through msg, which falls
 * back to the path itself.
 */
package com.syvaza.duel.config;

import com.syvaza.duel.SYVAZADuel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {
    private final SYVAZADuel plugin;
    private FileConfiguration messages;
    /**
     * Insertion-ordered, so gamemodes and regions keep the order in which getKeys returns them
     * from config.yml; GameModeManager re-sorts gamemodes by slot afterwards.
     */
    private Map<String, GameModeConfig> gameModes = new LinkedHashMap<>();
    private List<RankConfig> ranks = new ArrayList<>();
    private Map<String, RegionConfig> regions = new LinkedHashMap<>();

    public ConfigManager(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    public void load() {
        // When config.yml cannot be read, nothing else below runs, so game modes, ranks, regions and
        // messages keep whatever the previous load produced; a first load still reads the messages.
        if (!loadMainConfig()) {
            if (messages == null) {
                loadMessages();
            }
            return;
        }
        loadMessages();
        loadGameModes();
        loadRanks();
        loadRegions();
        validate();
    }

    /**
     * The YAML is first parsed into a throwaway configuration, and plugin.reloadConfig runs only
     * when that succeeds, so a broken file leaves the plugin's current config in place and load()
     * stops early.
     */
    private boolean loadMainConfig() {
        File configFile = new File(plugin.getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            plugin.saveDefaultConfig();
        }
        try {
            // Parse separately first so syntax errors are reported instead of silently yielding an empty config
            YamlConfiguration test = new YamlConfiguration();
            test.load(configFile);
            plugin.reloadConfig();
            return true;
        } catch (InvalidConfigurationException ex) {
            plugin.getLogger().severe("config.yml is invalid and could not be loaded: " + ex.getMessage());
            plugin.getLogger().severe("Common fix: remove markdown pasted into the file (lines like ```yaml or ```).");
            return false;
        } catch (Exception ex) {
            plugin.getLogger().severe("Failed to read config.yml: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Only logs; nothing is removed or replaced here, so a gamemode with no kit stays loaded and
     * enabled.
     */
    private void validate() {
        if (gameModes.isEmpty()) {
            plugin.getLogger().severe("No gamemodes loaded — queue/kit GUIs will be empty until config.yml is fixed.");
        }
        ConfigurationSection kits = plugin.getConfig().getConfigurationSection("kits");
        if (kits == null) {
            plugin.getLogger().warning("No kits section found in config.yml.");
            return;
        }
        for (String gamemode : gameModes.keySet()) {
            if (!hasKitDefinition(gamemode)) {
                // The fallback name is read only for the warning text, with "sword" when
                // kits.fallback is absent.
                String fallback = plugin.getConfig().getString("kits.fallback", "sword");
                plugin.getLogger().warning("No kit defined for '" + gamemode + "' — will use fallback '" + fallback + "'.");
            }
        }
    }

    /**
     * True when kits.<id> is a section with at least one key; for example, "boxing: {}" under kits
     * counts as missing, while a scalar value under kits.boxing also fails because it is not a
     * section.
     */
    private boolean hasKitDefinition(String gamemode) {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("kits." + gamemode);
        return section != null && (!section.getKeys(false).isEmpty() || section.contains("armor") || section.contains("items"));
    }

    private void loadMessages() {
        File messagesFile = new File(plugin.getDataFolder(), "messages.yml");
        if (!messagesFile.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        // Unlike config.yml there is no separate parse check here; the result replaces messages on
        // every call.
        messages = YamlConfiguration.loadConfiguration(messagesFile);
    }

    private void loadGameModes() {
        gameModes.clear();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("gamemodes");
        if (section == null) {
            return;
        }
        for (String id : section.getKeys(false)) {
            ConfigurationSection gm = section.getConfigurationSection(id);
            // Keys whose value is not a section, such as "sumo: true", are skipped without a
            // warning.
            if (gm == null) {
                continue;
            }
            // Defaults apply per key: an entry holding only "enabled: false" becomes name = its
            // id, icon DIAMOND_SWORD, slot 0, disabled.
            gameModes.put(id, new GameModeConfig(
                    id,
                    gm.getString("name", id),
                    resolveIcon(gm.getString("icon", "DIAMOND_SWORD"), id),
                    gm.getBoolean("enabled", true),
                    gm.getInt("slot", 0)
            ));
        }
    }

    private Material resolveIcon(String iconName, String gamemodeId) {
        // matchMaterial also accepts lower-case names such as "diamond_sword"; unknown names fall
        // back to DIAMOND_SWORD with a warning.
        Material icon = Material.matchMaterial(iconName);
        if (icon == null) {
            plugin.getLogger().warning("Invalid icon '" + iconName + "' for gamemode '" + gamemodeId + "', using DIAMOND_SWORD.");
            return Material.DIAMOND_SWORD;
        }
        return icon;
    }

    private void loadRanks() {
        ranks.clear();
        // Ranks keep list order from config.yml; the list is cleared first, so an absent "ranks"
        // key leaves it empty.
        List<Map<?, ?>> list = plugin.getConfig().getMapList("ranks");
        for (Map<?, ?> map : list) {
            String id = String.valueOf(map.get("id"));
            String name = String.valueOf(map.get("name"));
            // Example: {id: gold, name: Gold, elo-thresholds: [1200, 1300]} gives divisions 3,
            // thresholds [1200, 1300] as an unmodifiable list, special false; without
            // elo-thresholds the thresholds are [0].
            int divisions = map.get("divisions") instanceof Number n ? n.intValue() : 3;
            List<Integer> thresholds = map.get("elo-thresholds") instanceof List<?> raw
                    ? raw.stream().map(o -> ((Number) o).intValue()).toList()
                    : List.of(0);
            // Only a YAML boolean true marks a rank special; the string "true" gives false.
            boolean special = Boolean.TRUE.equals(map.get("special"));
            ranks.add(new RankConfig(id, name, divisions, thresholds, special));
        }
    }

    private void loadRegions() {
        regions.clear();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("regions.list");
        if (section == null) {
            return;
        }
        for (String id : section.getKeys(false)) {
            ConfigurationSection r = section.getConfigurationSection(id);
            if (r == null) {
                continue;
            }
            regions.put(id, new RegionConfig(
                    id,
                    r.getString("name", id.toUpperCase()),
                    r.getString("texture", ""),
                    r.getBoolean("enabled", true)
            ));
        }
    }

    public FileConfiguration getConfig() { return plugin.getConfig(); }
    public FileConfiguration getMessages() { return messages; }

    /**
     * Needs load() to have run once, since messages is null before that; a missing path returns
     * the path itself, so "friend.added" prints literally.
     */
    public String msg(String path) {
        return messages.getString(path, path);
    }

    public Map<String, GameModeConfig> getGameModes() { return Collections.unmodifiableMap(gameModes); }
    public GameModeConfig getGameMode(String id) { return gameModes.get(id); }
    public List<RankConfig> getRanks() { return Collections.unmodifiableList(ranks); }
    public Map<String, RegionConfig> getRegions() { return Collections.unmodifiableMap(regions); }

    /**
     * Read straight from the config with "eu" as default; it is not checked against the loaded
     * regions.
     */
    public String getDefaultRegion() {
        return plugin.getConfig().getString("regions.default", "eu");
    }

    /**
     * Both values are read live from the config on each call: 1000 starting Elo and K-factor 32
     * when unset.
     */
    public int getStartingElo() { return plugin.getConfig().getInt("elo.starting", 1000); }
    public int getKFactor() { return plugin.getConfig().getInt("elo.k-factor", 32); }

    public record GameModeConfig(String id, String name, Material icon, boolean enabled, int slot) {
    }

    public record RankConfig(String id, String name, int divisions, List<Integer> thresholds, boolean special) {
    }

    public record RegionConfig(String id, String name, String texture, boolean enabled) {
    }
}
