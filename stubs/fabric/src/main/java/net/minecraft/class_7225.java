// Stand-in for Minecraft's RegistryWrapper (intermediary class_7225), not the real API.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public interface class_7225 {

    /** The entries of one registry (intermediary class_7226). */
    final class class_7226<T> implements class_7871<T> {
        private final Map<class_5321<T>, class_6880.class_6883<T>> entries = new HashMap<>();

        void add(class_5321<T> key, T value) {
            entries.put(key, new class_6880.class_6883<>(key, value));
        }

        @Override
        public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key) {
            return Optional.ofNullable(entries.get(key));
        }
    }
}
