/*
 * Moves duel players between two states. The frozen state is ADVENTURE mode, invulnerable, full
 * vitals and placed at spawn. The fighting state is SURVIVAL mode, vulnerable, with the kit
 * applied. prepareBetweenRounds acts one tick later, beginRound retries while the player is still
 * dead, and applyCountdownFreeze acts at once on the calling thread. Scheduled work runs on the
 * player's own thread through TaskUtil.entitySync and checks again that the player is online,
 * since they may leave before it runs.
 */
package com.syvaza.duel.util;

import com.syvaza.duel.SYVAZADuel;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;

/**
 * Shared helpers for resetting player state between duel rounds.
 */
public final class MatchPlayerReset {

    /**
     * Attempt 0 plus up to 8 retries, 2 ticks apart, gives at most 9 checks; if the player is
     * still dead after that, the round is never started for them.
     */
    private static final int MAX_RESPAWN_ATTEMPTS = 8;

    private MatchPlayerReset() {
    }

    /**
     * Forces death recovery and leaves the player in an invulnerable freeze state at spawn.
     */
    public static void prepareBetweenRounds(SYVAZADuel plugin, Player player, Location spawn) {
        if (player == null || !player.isOnline()) {
            return;
        }

        // The work is delayed one tick, then moved onto the player's thread.
        TaskUtil.runLater(plugin, () -> TaskUtil.entitySync(player, plugin, () -> {
            if (!player.isOnline()) {
                return;
            }

            // Respawning comes first, so the resets below act on a living player.
            forceRespawn(player);
            clearCombatState(player);
            // The inventory is emptied here; a kit is given only when beginRound runs.
            plugin.getKitManager().clearInventory(player);
            player.setGameMode(GameMode.ADVENTURE);
            player.setInvulnerable(true);
            player.setAllowFlight(false);
            player.setFlying(false);
            resetVitals(player);
            if (spawn != null) {
                player.teleport(spawn);
            }
        }), 1L);
    }

    public static void beginRound(SYVAZADuel plugin, Player player, Location spawn, String gamemode) {
        beginRound(plugin, player, spawn, gamemode, 0);
    }

    private static void beginRound(SYVAZADuel plugin, Player player, Location spawn, String gamemode, int attempt) {
        if (player == null || !player.isOnline()) {
            return;
        }

        TaskUtil.entitySync(player, plugin, () -> {
            if (!player.isOnline()) {
                return;
            }

            // After a respawn request, the round waits and checks again 2 ticks later instead of
            // going on in the same tick.
            if (player.isDead()) {
                forceRespawn(player);
                if (attempt < MAX_RESPAWN_ATTEMPTS) {
                    TaskUtil.runLater(plugin, () -> beginRound(plugin, player, spawn, gamemode, attempt + 1), 2L);
                }
                return;
            }

            if (spawn != null) {
                player.teleport(spawn);
            }
            clearCombatState(player);
            // The kit is applied after effects are cleared, so clearCombatState cannot strip
            // anything the kit adds.
            plugin.getKitManager().applyKitSync(player, gamemode);
            player.setGameMode(GameMode.SURVIVAL);
            player.setInvulnerable(false);
            player.setAllowFlight(false);
            player.setFlying(false);
            resetVitals(player);
            player.setNoDamageTicks(0);
            player.updateInventory();
        });
    }

    /**
     * Runs directly without scheduling, and does not respawn the player or clear the inventory.
     */
    public static void applyCountdownFreeze(Player player, Location spawn) {
        if (player == null || !player.isOnline()) {
            return;
        }

        clearCombatState(player);
        player.setGameMode(GameMode.ADVENTURE);
        player.setInvulnerable(true);
        player.setAllowFlight(false);
        player.setFlying(false);
        resetVitals(player);
        if (spawn != null) {
            player.teleport(spawn);
        }
    }

    private static void forceRespawn(Player player) {
        if (player.isDead()) {
            player.spigot().respawn();
        }
    }

    private static void clearCombatState(Player player) {
        player.setFireTicks(0);
        player.setFallDistance(0f);
        player.setNoDamageTicks(0);
        player.setAbsorptionAmount(0);
        for (PotionEffect effect : player.getActivePotionEffects()) {
            player.removePotionEffect(effect.getType());
        }
    }

    private static void resetVitals(Player player) {
        // Health is set to max, and food and saturation both to 20, the usual top values.
        player.setHealth(player.getMaxHealth());
        player.setFoodLevel(20);
        player.setSaturation(20f);
        player.setExhaustion(0f);
    }
}
