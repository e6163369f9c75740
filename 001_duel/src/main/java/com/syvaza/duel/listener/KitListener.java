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
     * Autosaves on quit the kit of the game mode being edited, which the trim screen puts in the
     * player's inventory. Players still in a match, and players with no edit session open, are
     * skipped.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        String gm = plugin.getLayoutEditManager().getEditingGamemode(event.getPlayer());
        if (plugin.getMatchManager().isInMatch(event.getPlayer()) || gm == null) {
            return;
        }
        plugin.getKitManager().autoSaveKit(event.getPlayer(), gm);
    }
}
