// Stand-in for Minecraft's DamageSource (intermediary class_1282), not the real API.
package net.minecraft;

public final class class_1282 {
    private final class_1309 attacker;

    public class_1282(class_1309 attacker) {
        this.attacker = attacker;
    }
}
