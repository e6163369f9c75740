// Stand-in for Minecraft's ServerPlayNetworkHandler (intermediary class_3244), not the real API: a player's
// connection, which on this machine has no delay.
package net.minecraft;

public final class class_3244 {
    private final class_3222 player;

    class_3244(class_3222 player) {
        this.player = player;
    }

    public class_3222 method_32311() {
        return player;
    }

    public int method_52405() {
        return 0;
    }
}
