package com.syvaza.duel.fabric.util;

import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class ServerTasks {
    /** Countdown steps waiting for the end of the current server tick, per server. */
    private static final Map<MinecraftServer, Queue<Runnable>> NEXT_TICK = new ConcurrentHashMap<>();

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

    // Re-queues itself once per server tick until the remaining count reaches zero.
    private static void schedule(MinecraftServer server, Runnable task, int remaining) {
        if (remaining <= 0) {
            task.run();
            return;
        }

        // Each step waits for the end of the tick before it is queued on the executor, so the delay
        // is counted in server ticks; with a delay of 3, the task runs three ticks later.
        NEXT_TICK.computeIfAbsent(server, s -> new ConcurrentLinkedQueue<>()).add(() -> schedule(server, task, remaining - 1));
    }

    /** Runs at the end of every server tick: queues the waiting steps on the executor. */
    public static void tick(MinecraftServer server) {
        Queue<Runnable> steps = NEXT_TICK.remove(server);
        if (steps != null) {
            steps.forEach(server::execute);
        }
    }

    public static class_3222 findPlayer(MinecraftServer server, UUID uuid) {
        return server.method_3760().method_14602(uuid);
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
