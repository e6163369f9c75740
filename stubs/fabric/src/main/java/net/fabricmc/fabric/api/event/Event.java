// Stand-in for Fabric API's Event, not the real API: the registered listeners, and an invoker that calls them
// in order. A new stand-in server starts every event with no listeners.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private static final List<Event<?>> ALL = new ArrayList<>();
    private final List<T> listeners = new ArrayList<>();
    private final Function<List<T>, T> invokerFactory;

    private Event(Function<List<T>, T> invokerFactory) {
        this.invokerFactory = invokerFactory;
    }

    public static <T> Event<T> create(Function<List<T>, T> invokerFactory) {
        Event<T> event = new Event<>(invokerFactory);
        ALL.add(event);
        return event;
    }

    public static void resetAll() {
        ALL.forEach(event -> event.listeners.clear());
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invokerFactory.apply(List.copyOf(listeners));
    }
}
