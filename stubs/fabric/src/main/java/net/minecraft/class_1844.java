// Stand-in for Minecraft's PotionContentsComponent (intermediary class_1844), not the real API.
package net.minecraft;

public final class class_1844 {
    private final class_6880<class_1842> potion;

    public class_1844(class_6880<class_1842> potion) {
        this.potion = potion;
    }

    @Override
    public String toString() {
        return potion.toString();
    }
}
