// Stand-in for Minecraft's Hand (intermediary class_1268), not the real API.
package net.minecraft;

public enum class_1268 {
    field_5808,
    field_5810
}
