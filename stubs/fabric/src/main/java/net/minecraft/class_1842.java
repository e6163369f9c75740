// Stand-in for Minecraft's Potion (intermediary class_1842), not the real API.
package net.minecraft;

public final class class_1842 {
    private final String id;

    class_1842(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
