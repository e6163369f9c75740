// Stand-in for the Paper server's schedulers, not the real one: only what this project calls.
package stub.paper;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * The global, async and entity schedulers, all driven by the server's tick counter. Main-thread
 * tasks run inside {@link #runDue}; async tasks are handed to a thread pool when due (runNow at
 * once), and {@link #awaitAsync} waits for what was handed over so far. Async delays given in time
 * units are counted in ticks of 50 ms.
 */
final class Scheduler implements GlobalRegionScheduler, AsyncScheduler {
    private static final long ASYNC_WAIT_MS = 10_000;

    private final Logger logger;
    private final PriorityQueue<Task> queue = new PriorityQueue<>(Comparator.comparingLong((Task t) -> t.due).thenComparingLong(t -> t.seq));
    private final List<Future<?>> pending = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Stub Async Scheduler");
        thread.setDaemon(true);
        return thread;
    });
    private long tick;
    private long seq;

    Scheduler(Logger logger) {
        this.logger = logger;
    }

    final class Task implements ScheduledTask {
        private final Plugin plugin;
        private final Consumer<ScheduledTask> body;
        private final long period;
        private final boolean async;
        private final Player entity;
        private final Runnable retired;
        private long due;
        private long seq;
        private volatile boolean cancelled;

        Task(Plugin plugin, Consumer<ScheduledTask> body, long period, boolean async, Player entity, Runnable retired) {
            this.plugin = plugin;
            this.body = body;
            this.period = period;
            this.async = async;
            this.entity = entity;
            this.retired = retired;
        }

        @Override
        public void cancel() {
            // Only sets a flag, which is checked when the task comes due; Paper's cancel returns a
            // CancelledState.
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        void runBody() {
            try {
                body.accept(this);
            } catch (Throwable ex) {
                logger.log(Level.SEVERE, "Task for " + plugin.getName() + " generated an exception", ex);
            }
        }
    }

    private Task schedule(Task task, long delay) {
        synchronized (queue) {
            task.due = tick + delay;
            task.seq = seq++;
            queue.add(task);
        }
        return task;
    }

    private static void requirePositive(long value, String what) {
        if (value < 1) {
            throw new IllegalArgumentException(what + " ticks may not be <= 0");
        }
    }

    @Override
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
        return schedule(new Task(plugin, task, 0, false, null, null), 1);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
        requirePositive(delayTicks, "Delay");
        return schedule(new Task(plugin, task, 0, false, null, null), delayTicks);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        requirePositive(initialDelayTicks, "Initial delay");
        requirePositive(periodTicks, "Period");
        return schedule(new Task(plugin, task, periodTicks, false, null, null), initialDelayTicks);
    }

    @Override
    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        Task t = new Task(plugin, task, 0, true, null, null);
        submit(t);
        return t;
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period, TimeUnit unit) {
        if (initialDelay < 0) {
            throw new IllegalArgumentException("Initial delay may not be < 0");
        }
        if (period <= 0) {
            throw new IllegalArgumentException("Period may not be <= 0");
        }
        // Times are rounded up to 50 ms ticks, so 120 ms gives (120 + 49) / 50 = 3 ticks and 0 ms
        // runs at the next tick; they pass only as ticks are run, whereas Paper's async scheduler
        // counts real time.
        long periodTicks = Math.max(1, (unit.toMillis(period) + 49) / 50);
        return schedule(new Task(plugin, task, periodTicks, true, null, null), (unit.toMillis(initialDelay) + 49) / 50);
    }

    /** The entity scheduler of one player. */
    EntityScheduler forEntity(Player player) {
        return (plugin, task, retired) -> player.isOnline()
                ? schedule(new Task(plugin, task, 0, false, player, retired), 1) : null;
    }

    private void submit(Task task) {
        synchronized (pending) {
            pending.add(pool.submit(task::runBody));
        }
    }

    /** Runs (or hands to the pool) every task due by this tick; repeating ones are queued again. */
    void runDue(long now) {
        List<Task> due = new ArrayList<>();
        synchronized (queue) {
            tick = now;
            while (!queue.isEmpty() && queue.peek().due <= now) {
                due.add(queue.poll());
            }
        }
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            if (task.entity != null && !task.entity.isOnline()) {
                retire(task);
                continue;
            }
            if (task.async) {
                submit(task);
            } else {
                task.runBody();
            }
            if (task.period > 0 && !task.cancelled) {
                schedule(task, task.period);
            }
        }
    }

    /** Drops the tasks of a player who left, calling their retired callbacks. */
    void retire(Player player) {
        List<Task> gone = new ArrayList<>();
        synchronized (queue) {
            queue.removeIf(t -> t.entity == player && gone.add(t));
        }
        gone.forEach(this::retire);
    }

    private void retire(Task task) {
        task.cancelled = true;
        if (task.retired != null) {
            task.retired.run();
        }
    }

    /** Waits for the async work handed over so far (and what it hands over in turn), 10 s at most. */
    void awaitAsync() {
        long deadline = System.currentTimeMillis() + ASYNC_WAIT_MS;
        while (true) {
            Future<?> next;
            synchronized (pending) {
                pending.removeIf(Future::isDone);
                if (pending.isEmpty()) {
                    return;
                }
                next = pending.get(0);
            }
            try {
                next.get(Math.max(1, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            } catch (TimeoutException ex) {
                logger.warning("Async tasks still running after " + ASYNC_WAIT_MS + " ms; the tick goes on");
                return;
            } catch (Exception ex) {
                // the task logged its own failure
            }
        }
    }

    /** Cancels everything of a plug-in being disabled. */
    void cancelAll(Plugin plugin) {
        synchronized (queue) {
            queue.removeIf(t -> t.plugin == plugin);
        }
    }

    void shutdown() {
        awaitAsync();
        pool.shutdownNow();
    }
}
