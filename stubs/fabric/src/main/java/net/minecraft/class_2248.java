// Stand-in for Minecraft's Block (intermediary class_2248), not the real API.
package net.minecraft;

public final class class_2248 {
    private final class_2680 defaultState;

    class_2248(String id) {
        this.defaultState = new class_2680(id);
    }

    public class_2680 method_9564() {
        return defaultState;
    }
}
