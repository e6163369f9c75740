// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.event;

/** Holds the cancelled flag for every event that implements Cancellable. */
public abstract class Event {
    private boolean cancelled;

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
