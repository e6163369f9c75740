// Stand-in for Minecraft's DynamicRegistryManager (intermediary class_5455), not the real API: holds the
// enchantment registry, filled from the stand-in's Enchantments keys.
package net.minecraft;

public final class class_5455 {
    private final class_7225.class_7226<class_1887> enchantments = new class_7225.class_7226<>();

    public class_5455() {
        for (class_5321<class_1887> key : class_1893.KEYS) {
            enchantments.add(key, new class_1887(key.method_29177().method_12832()));
        }
    }

    @SuppressWarnings("unchecked")
    public <E> class_7225.class_7226<E> method_46762(class_5321<? extends class_2378<? extends E>> registry) {
        if (!registry.equals(class_7924.field_41265)) {
            throw new IllegalStateException("Missing registry: " + registry);
        }
        return (class_7225.class_7226<E>) enchantments;
    }
}
