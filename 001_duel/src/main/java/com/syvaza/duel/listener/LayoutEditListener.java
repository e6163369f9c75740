/*
 * Cancels every item drop by a player whom the layout edit manager reports as editing, and leaves
 * drops by all other players untouched.
 */
package com.syvaza.duel.listener;

import com.syvaza.duel.SYVAZADuel;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;

public class LayoutEditListener implements Listener {

    private final SYVAZADuel plugin;

    public LayoutEditListener(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        if (plugin.getLayoutEditManager().isEditing(event.getPlayer())) {
            event.setCancelled(true);
        }
    }
}
