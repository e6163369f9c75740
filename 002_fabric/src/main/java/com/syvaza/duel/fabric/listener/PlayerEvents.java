/*
 * Wires the mod's managers to server connection and death events. On join, the player's profile is
 * fetched or created, then the player is teleported to spawn and given lobby items, in that order.
 * On disconnect, the player is removed from the queue and then forced out of any match. Deaths are
 * forwarded to the match manager only when the entity is a class_3222.
 */
package com.syvaza.duel.fabric.listener;

import com.syvaza.duel.fabric.ModContext;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;

public final class PlayerEvents {

    /**
     * Only the static register method is meant to be used.
     */
    private PlayerEvents() {
    }

    public static void register(ModContext ctx) {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            ctx.getProfileManager().getOrCreate(player.method_5667(), player.method_7334().getName());
            ctx.getSpawnManager().teleportToSpawn(player);
            ctx.getLobbyManager().giveLobbyItems(player);
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 player = handler.method_32311();
            ctx.getQueueManager().leaveQueue(player);
            ctx.getMatchManager().forceLeave(player);
        });

        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            if (entity instanceof class_3222 player) {
                ctx.getMatchManager().handleDeath(player);
            }
        });
    }
}
