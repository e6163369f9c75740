// Stand-in for the Paper server API, not the real one: only what this project calls.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/** Follows one entity; once it is removed (a player who left) its tasks are dropped and retired runs. */
public interface EntityScheduler {
    /** Null when the entity is already removed. */
    ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired);
}
