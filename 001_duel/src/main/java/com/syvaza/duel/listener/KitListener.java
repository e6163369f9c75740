package com.syvaza.duel.listener;

import com.syvaza.duel.SYVAZADuel;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class KitListener implements Listener {

    private final SYVAZADuel plugin;

    public KitListener(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    /**
     * Autosaves the kit for every configured game mode on quit. Players still in a match are
     * skipped.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        if (plugin.getMatchManager().isInMatch(event.getPlayer())) {
            return;
        }
        for (String gm : plugin.getConfigManager().getGameModes().keySet()) {
            plugin.getKitManager().autoSaveKit(event.getPlayer(), gm);
        }
    }
}
