/*
 * Turns right-clicks with a lobby item into LobbyManager.handleInteract for the held hotbar slot.
 */
package com.syvaza.duel.listener;

import com.syvaza.duel.SYVAZADuel;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Right-clicking with a lobby item runs the action of the held hotbar slot instead of using the
 * item.
 */
public class LobbyInteractListener implements Listener {

    private final SYVAZADuel plugin;

    public LobbyInteractListener(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Left clicks and physical actions pass through untouched.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        // Other items keep their normal use, since the event is cancelled only after this check.
        if (!plugin.getLobbyManager().isLobbyItem(event.getItem())) {
            return;
        }
        event.setCancelled(true);
        Player player = event.getPlayer();
        // The action is chosen by the slot number, not by the item itself.
        plugin.getLobbyManager().handleInteract(player, player.getInventory().getHeldItemSlot());
    }
}
