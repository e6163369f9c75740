// Stand-in for Fabric API's ServerTickEvents, not the real API.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    /**
     * No START_SERVER_TICK or world tick events, unlike Fabric.
     */
    public static final Event<EndTick> END_SERVER_TICK = Event.create(ls -> s -> ls.forEach(l -> l.onEndTick(s)));

    private ServerTickEvents() {
    }

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
