// Stand-in for Minecraft's GameMode (intermediary class_1934), not the real API: the one mode this project sets,
// which is also the one players join in.
package net.minecraft;

public enum class_1934 {
    field_9215
}
