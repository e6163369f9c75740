// Stand-in for Minecraft's Registries (intermediary class_7923), not the real API.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_1792> field_41178 = class_1802.registry();

    private class_7923() {
    }
}
