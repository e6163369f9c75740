// Stand-in for Minecraft's ItemEnchantmentsComponent (intermediary class_9304), not the real API.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_9304 {
    public static final class_9304 field_49385 = new class_9304(Map.of());

    private final Map<class_6880<class_1887>, Integer> levels;

    private class_9304(Map<class_6880<class_1887>, Integer> levels) {
        this.levels = Map.copyOf(levels);
    }

    @Override
    public String toString() {
        return levels.toString();
    }

    /** Builder starting from an existing component (intermediary class_9305). */
    public static final class class_9305 {
        private final Map<class_6880<class_1887>, Integer> levels;

        public class_9305(class_9304 base) {
            this.levels = new LinkedHashMap<>(base.levels);
        }

        /** A level of 0 or below removes the enchantment. */
        public void method_57547(class_6880<class_1887> enchantment, int level) {
            if (level <= 0) {
                levels.remove(enchantment);
            } else {
                levels.put(enchantment, Math.min(level, 255));
            }
        }

        public class_9304 method_57549() {
            return new class_9304(levels);
        }
    }
}
