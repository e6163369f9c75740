// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222), not the real API: what it is sent is
// printed by the server as "[NAME] text".
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public final class class_3222 extends class_1657 {
    public final class_3244 field_13987;
    private final MinecraftServer server;
    private class_1934 gameMode = class_1934.field_9215;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
        this.field_13987 = new class_3244(this);
    }

    public boolean method_7336(class_1934 mode) {
        boolean changed = gameMode != mode;
        // Only the field changes here; the game also updates the player's abilities and tells
        // clients of the new mode.
        gameMode = mode;
        return changed;
    }

    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        setPosition(world, x, y, z, yaw, pitch);
    }

    public MinecraftServer method_5682() {
        return server;
    }

    public class_3218 method_51469() {
        return (class_3218) world();
    }

    public void method_43496(class_2561 message) {
        server.print("[" + method_7334().getName() + "] " + message.getString());
    }
}
