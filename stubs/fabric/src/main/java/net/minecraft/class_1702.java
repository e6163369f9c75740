// Stand-in for Minecraft's HungerManager (intermediary class_1702), not the real API.
package net.minecraft;

public final class class_1702 {
    private int foodLevel = 20;
    private float saturation = 5.0f;

    public void method_7580(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void method_7581(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public String toString() {
        return "food " + foodLevel + ", saturation " + saturation;
    }
}
