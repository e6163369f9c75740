// Stand-in for Minecraft's ServerWorld (intermediary class_3218), not the real API.
package net.minecraft;

public final class class_3218 extends class_1937 {
    private static final class_5321<class_2378<class_1937>> DIMENSIONS = class_5321.ofRegistry(class_2960.method_60656("dimension"));

    public class_3218(String name, class_5455 registries) {
        super(class_5321.method_29179(DIMENSIONS, class_2960.method_60656(name)), registries);
    }
}
