// Stand-in for the Paper server API, not the real one: only what this project calls.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    /** A cancelled task does not run again. */
    void cancel();

    boolean isCancelled();
}
