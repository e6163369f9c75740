// Stand-in for Minecraft's Vec3d (intermediary class_243), not the real API.
package net.minecraft;

public final class class_243 {
    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    /** The centre of the block. */
    public static class_243 method_24953(class_2338 pos) {
        return new class_243(pos.x + 0.5, pos.y + 0.5, pos.z + 0.5);
    }

    @Override
    public String toString() {
        return field_1352 + " " + field_1351 + " " + field_1350;
    }
}
