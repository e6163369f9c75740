// Stand-in for Minecraft's LivingEntity (intermediary class_1309, with the Entity members it inherits),
// not the real API: id, world, position, facing and health.
package net.minecraft;

import java.util.UUID;

public abstract class class_1309 {
    private final UUID uuid;
    private class_1937 world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private float health = 20.0f;

    protected class_1309(UUID uuid, class_1937 world) {
        this.uuid = uuid;
        this.world = world;
    }

    public UUID method_5667() {
        return uuid;
    }

    class_1937 world() {
        return world;
    }

    void setPosition(class_1937 world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public class_5455 method_56673() {
        return world.registries();
    }

    /**
     * Always 20 here; Minecraft reads maximum health from the entity's max-health attribute.
     */
    public float method_6063() {
        return 20.0f;
    }

    public void method_6033(float health) {
        this.health = Math.max(0.0f, Math.min(health, method_6063()));
    }

    public boolean method_29504() {
        return health <= 0.0f;
    }

    public float health() {
        return health;
    }
}
