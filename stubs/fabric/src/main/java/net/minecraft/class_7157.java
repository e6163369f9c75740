// Stand-in for Minecraft's CommandRegistryAccess (intermediary class_7157), not the real API; nothing reads it here.
package net.minecraft;

public final class class_7157 {
}
