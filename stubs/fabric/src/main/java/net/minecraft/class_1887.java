// Stand-in for Minecraft's Enchantment (intermediary class_1887), not the real API.
package net.minecraft;

public final class class_1887 {
    private final String id;

    class_1887(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
