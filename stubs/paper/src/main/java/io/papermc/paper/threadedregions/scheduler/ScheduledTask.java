// Stand-in for the Paper server API, not the real one: only what this project calls.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.plugin.Plugin;

public interface ScheduledTask {
    Plugin getOwningPlugin();

    boolean isRepeatingTask();

    /** A cancelled task does not run again. */
    void cancel();

    boolean isCancelled();
}
