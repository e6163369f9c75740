// Stand-in for Minecraft's (defaulted) Registry (intermediary class_2378), not the real API: ids to values.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_2378<T> {
    private final Map<class_2960, T> entries = new HashMap<>();
    private final T defaultValue;

    class_2378(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    void register(class_2960 id, T value) {
        entries.put(id, value);
    }

    /** The value under the id, or the registry's default (air for items) when none is registered. */
    public T method_10223(class_2960 id) {
        return entries.getOrDefault(id, defaultValue);
    }
}
