package com.syvaza.duel.fabric.util;

import java.util.UUID;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class ServerTasks {
    private ServerTasks() {
    }

    public static void runSync(MinecraftServer server, Runnable task) {
        server.execute(task);
    }

    public static void runLater(MinecraftServer server, Runnable task, int delayTicks) {
        // Zero or negative delays run on the next executor pass instead of being counted down.
        if (delayTicks <= 0) {
            server.execute(task);
            return;
        }

        server.method_20493(() -> schedule(server, task, delayTicks));
    }

    // Re-queues itself on the server executor until the remaining count reaches zero.
    private static void schedule(MinecraftServer server, Runnable task, int remaining) {
        if (remaining <= 0) {
            task.run();
            return;
        }

        // Each step queues a fresh task, so the delay is counted in executor passes; with a delay
        // of 3, the task runs after three re-queues.
        server.execute(() -> schedule(server, task, remaining - 1));
    }

    public static class_3222 findPlayer(MinecraftServer server, UUID uuid) {
        class_3222 player = server.method_3760().method_14602(uuid);
        return player;
    }

    public static class_3218 arenaLevel(MinecraftServer server, String worldName) {
        // The first level whose name matches wins; with no match, the level from method_30002 is
        // returned.
        for (class_3218 level : server.method_3738()) {
            if (level.method_27983().method_29177().method_12832().equals(worldName)) {
                return level;
            }
        }
        return server.method_30002();
    }
}
