// Stand-in for Minecraft's DataComponentTypes (intermediary class_9334), not the real API.
package net.minecraft;

/**
 * Only five component types are defined here, while Minecraft's DataComponentTypes registers many
 * more.
 */
public final class class_9334 {
    public static final class_9331<class_9279> field_49628 = new class_9331<>("custom_data");
    public static final class_9331<class_2561> field_49631 = new class_9331<>("custom_name");
    public static final class_9331<class_9290> field_49632 = new class_9331<>("lore");
    public static final class_9331<class_9304> field_49633 = new class_9331<>("enchantments");
    public static final class_9331<class_1844> field_49651 = new class_9331<>("potion_contents");

    private class_9334() {
    }
}
