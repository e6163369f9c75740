// Stand-in for Minecraft's PlayerInventory (intermediary class_1661), not the real API: slots 0-8 hotbar,
// 9-35 main, 36-39 armor (feet to head), 40 off hand.
package net.minecraft;

public final class class_1661 extends class_1277 {
    /** The selected hotbar slot, 0-8. */
    public int selectedSlot;

    public class_1661() {
        super(41);
    }
}
