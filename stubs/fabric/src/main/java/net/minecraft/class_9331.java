// Stand-in for Minecraft's ComponentType (intermediary class_9331), not the real API: a typed key of an item stack's data.
package net.minecraft;

public final class class_9331<T> {
    private final String id;

    class_9331(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
