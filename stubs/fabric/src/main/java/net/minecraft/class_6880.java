// Stand-in for Minecraft's RegistryEntry (intermediary class_6880), not the real API.
package net.minecraft;

public interface class_6880<T> {

    /** A registry entry known by its key (intermediary class_6883). */
    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        public class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return key.method_29177().method_12832();
        }
    }
}
