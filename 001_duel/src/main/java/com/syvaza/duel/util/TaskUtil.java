package com.syvaza.duel.util;

import com.syvaza.duel.SYVAZADuel;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Thin wrappers over Paper's global, async and entity schedulers. Delays are in ticks.
 */
public final class TaskUtil {

    private TaskUtil() {
    }

    /**
     * Always runs on a later tick of the global region, never inline, so a click handler that
     * calls this finishes first.
     */
    public static void sync(SYVAZADuel plugin, Runnable task) {
        Bukkit.getGlobalRegionScheduler().run(plugin, scheduled -> task.run());
    }

    public static void async(SYVAZADuel plugin, Runnable task) {
        Bukkit.getAsyncScheduler().runNow(plugin, scheduled -> task.run());
    }

    /**
     * The scheduler refuses delays below one tick, so 0 runs on the next tick through sync.
     */
    public static void runLater(SYVAZADuel plugin, Runnable task, long ticks) {
        if (ticks < 1) {
            sync(plugin, task);
            return;
        }
        Bukkit.getGlobalRegionScheduler().runDelayed(plugin, scheduled -> task.run(), ticks);
    }

    public static ScheduledTask runTimer(SYVAZADuel plugin, Runnable task, long delay, long period) {
        return Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, scheduled -> task.run(), Math.max(1, delay), period);
    }

    /**
     * One tick is taken as 50 ms.
     */
    public static void runTimerAsync(SYVAZADuel plugin, Runnable task, long delayTicks, long periodTicks) {
        Bukkit.getAsyncScheduler().runAtFixedRate(plugin, scheduled -> task.run(),
                delayTicks * 50L, periodTicks * 50L, TimeUnit.MILLISECONDS);
    }

    public static void cancel(ScheduledTask task) {
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Runs on the player's own scheduler; the task is dropped when the player has left.
     */
    public static void entitySync(Player player, SYVAZADuel plugin, Runnable task) {
        player.getScheduler().run(plugin, scheduled -> task.run(), null);
    }
}
