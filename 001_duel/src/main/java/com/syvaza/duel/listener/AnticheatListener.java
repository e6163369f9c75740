/*
 * Measures each player hit and each move and hands anything over the configured reach or speed
 * limit to AnticheatManager.flag, with a two-decimal detail string.
 */
package com.syvaza.duel.listener;

import com.syvaza.duel.SYVAZADuel;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Feeds the reach and speed checks. AnticheatManager.flag decides on bypass, alerts and kicks.
 */
public class AnticheatListener implements Listener {

    private final SYVAZADuel plugin;

    public AnticheatListener(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onHit(EntityDamageByEntityEvent event) {
        // Only hits whose damager is a player are measured. For a projectile the damager is the
        // projectile itself, so shots are not checked.
        if (!(event.getDamager() instanceof Player attacker)) {
            return;
        }
        // Distance between the two entities' locations, vertical included; 3 blocks apart on flat
        // ground gives "3.00 blocks".
        double distance = attacker.getLocation().distance(event.getEntity().getLocation());
        if (distance > plugin.getAnticheatManager().maxReach()) {
            plugin.getAnticheatManager().flag(attacker, "Reach", String.format("%.2f blocks", distance));
        }
    }

    /**
     * Only horizontal movement counts, so falling is never taken for speed.
     */
    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();
        // For example, dx 0.6 and dz 0.8 give 1.00 blocks/move. Turning the head alone gives 0.
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance > plugin.getAnticheatManager().maxSpeed()) {
            plugin.getAnticheatManager().flag(event.getPlayer(), "Speed", String.format("%.2f blocks/move", distance));
        }
    }
}
