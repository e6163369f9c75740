// Stand-in for Minecraft's Enchantments (intermediary class_1893), not the real API: the keys of the
// enchantments this project names.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_1893 {
    static final List<class_5321<class_1887>> KEYS = new ArrayList<>();

    public static final class_5321<class_1887> field_9111 = of("protection");
    public static final class_5321<class_1887> field_9118 = of("sharpness");
    public static final class_5321<class_1887> field_9119 = of("unbreaking");
    public static final class_5321<class_1887> field_9101 = of("mending");
    public static final class_5321<class_1887> field_9131 = of("efficiency");
    public static final class_5321<class_1887> field_9124 = of("fire_aspect");
    public static final class_5321<class_1887> field_9121 = of("knockback");
    public static final class_5321<class_1887> field_9115 = of("sweeping_edge");
    public static final class_5321<class_1887> field_9110 = of("looting");
    public static final class_5321<class_1887> field_9103 = of("power");
    public static final class_5321<class_1887> field_9132 = of("piercing");
    public static final class_5321<class_1887> field_50157 = of("density");
    public static final class_5321<class_1887> field_50158 = of("breach");
    public static final class_5321<class_1887> field_50159 = of("wind_burst");
    public static final class_5321<class_1887> field_9127 = of("respiration");
    public static final class_5321<class_1887> field_9105 = of("aqua_affinity");
    public static final class_5321<class_1887> field_38223 = of("swift_sneak");
    public static final class_5321<class_1887> field_9129 = of("feather_falling");
    public static final class_5321<class_1887> field_23071 = of("soul_speed");
    public static final class_5321<class_1887> field_9128 = of("depth_strider");

    private class_1893() {
    }

    private static class_5321<class_1887> of(String id) {
        // The game's Enchantments only builds the key; this stub also records it in KEYS, the list
        // from which class_5455 fills its enchantment registry.
        class_5321<class_1887> key = class_5321.method_29179(class_7924.field_41265, class_2960.method_60656(id));
        KEYS.add(key);
        return key;
    }
}
