// Stand-in for Minecraft's BlockState (intermediary class_2680), not the real API.
package net.minecraft;

public final class class_2680 {
    private final String block;

    class_2680(String block) {
        this.block = block;
    }

    @Override
    public String toString() {
        return block;
    }
}
