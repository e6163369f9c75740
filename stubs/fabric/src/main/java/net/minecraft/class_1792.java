// Stand-in for Minecraft's Item (intermediary class_1792), not the real API: an item type known by its id.
package net.minecraft;

public final class class_1792 {
    private final String id;

    class_1792(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
