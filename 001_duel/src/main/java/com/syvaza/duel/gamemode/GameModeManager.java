/*
 * Answers gamemode questions from ConfigManager's current map, so each result follows the latest
 * config load.
 */
package com.syvaza.duel.gamemode;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.config.ConfigManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

public class GameModeManager {
    private final SYVAZADuel plugin;

    public GameModeManager(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    public List<ConfigManager.GameModeConfig> getEnabled() {
        List<ConfigManager.GameModeConfig> list = new ArrayList<>();
        for (ConfigManager.GameModeConfig mode : plugin.getConfigManager().getGameModes().values()) {
            if (!mode.enabled()) {
                continue;
            }
            list.add(mode);
        }
        // List.sort is stable, so modes with equal slots keep config order: slots 2, 0, 2 for a,
        // b, c give b, a, c.
        list.sort(Comparator.comparingInt(ConfigManager.GameModeConfig::slot));
        return list;
    }

    public Optional<ConfigManager.GameModeConfig> get(String id) {
        ConfigManager.GameModeConfig mode = plugin.getConfigManager().getGameMode(id);
        return mode == null ? Optional.empty() : Optional.of(mode);
    }

    public boolean isValid(String id) {
        // False both for unknown ids and for modes with enabled: false.
        return get(id).map(ConfigManager.GameModeConfig::enabled).orElse(false);
    }

    public String getDisplayName(String id) {
        // Falls back to the raw id when the mode is unknown; disabled modes still return their
        // configured name.
        return get(id).map(ConfigManager.GameModeConfig::name).orElse(id);
    }
}
