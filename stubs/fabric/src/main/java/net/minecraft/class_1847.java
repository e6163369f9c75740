// Stand-in for Minecraft's Potions (intermediary class_1847), not the real API: the potions this project names.
package net.minecraft;

public final class class_1847 {
    private static final class_5321<class_2378<class_1842>> REGISTRY = class_5321.ofRegistry(class_2960.method_60656("potion"));

    /**
     * Only these seven potions exist here, whereas the game's Potions holds every vanilla potion.
     */
    public static final class_6880<class_1842> field_8978 = of("strength");
    public static final class_6880<class_1842> field_8993 = of("strong_strength");
    public static final class_6880<class_1842> field_9005 = of("swiftness");
    public static final class_6880<class_1842> field_8966 = of("strong_swiftness");
    public static final class_6880<class_1842> field_8987 = of("fire_resistance");
    public static final class_6880<class_1842> field_8963 = of("healing");
    public static final class_6880<class_1842> field_8980 = of("strong_healing");

    private class_1847() {
    }

    private static class_6880<class_1842> of(String id) {
        return new class_6880.class_6883<>(class_5321.method_29179(REGISTRY, class_2960.method_60656(id)), new class_1842(id));
    }
}
