// Stand-in for Minecraft's Blocks (intermediary class_2246), not the real API: the blocks this project places.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248("air");
    public static final class_2248 field_9987 = new class_2248("bedrock");

    private class_2246() {
    }
}
