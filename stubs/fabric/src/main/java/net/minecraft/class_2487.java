// Stand-in for Minecraft's NbtCompound (intermediary class_2487), not the real API: named string values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2487 {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void method_10582(String key, String value) {
        values.put(key, value);
    }

    /** "" when the key is absent. */
    public String method_10558(String key) {
        return values.getOrDefault(key, "");
    }

    public class_2487 copy() {
        class_2487 copy = new class_2487();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
