// Stand-in for Minecraft's LoreComponent (intermediary class_9290), not the real API: lore lines of an item stack.
package net.minecraft;

import java.util.List;

public final class class_9290 {
    private final List<class_2561> lines;

    public class_9290(List<class_2561> lines) {
        this.lines = List.copyOf(lines);
    }

    @Override
    public String toString() {
        return lines.toString();
    }
}
