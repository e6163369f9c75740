/*
 * Mod entry point that creates the one shared ModContext and registers its lifecycle, tick,
 * command and player-event hooks before any server exists. The context's managers are built only
 * when SERVER_STARTED fires.
 */
package com.syvaza.duel.fabric;

import com.syvaza.duel.fabric.command.SyvazaCommands;
import com.syvaza.duel.fabric.listener.PlayerEvents;
import com.syvaza.duel.fabric.listener.UseItemEvents;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SYVAZADuelFabric implements ModInitializer {
    public static final String MOD_ID = "mcrpvpduel";
    public static final Logger LOGGER = LoggerFactory.getLogger("SYVAZADuel");

    /**
     * Static so that code outside these callbacks can reach the context through getContext; it is
     * null until onInitialize runs.
     */
    private static ModContext context;

    @Override
    public void onInitialize() {
        context = new ModContext();

        ServerLifecycleEvents.SERVER_STARTED.register(server -> context.onServerStarted(server));
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> context.onServerStopping());
        // Fires at the end of every server tick; ModContext.tick ignores ticks that arrive before
        // its managers exist.
        ServerTickEvents.END_SERVER_TICK.register(server -> context.tick(server));

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            SyvazaCommands.register(dispatcher, context);
        });

        PlayerEvents.register(context);
        UseItemEvents.register(context);

        LOGGER.info("SYVAZA Duel (Fabric) initialized — waiting for server start.");
    }

    public static ModContext getContext() {
        return context;
    }
}
