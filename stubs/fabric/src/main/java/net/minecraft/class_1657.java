// Stand-in for Minecraft's PlayerEntity (intermediary class_1657), not the real API: profile, inventory,
// hunger and the open screen.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    private final class_1702 hunger = new class_1702();
    private int nextSyncId;
    /** The open screen and its title; null when none is open. */
    public class_1703 currentScreenHandler;
    public class_2561 screenTitle;

    protected class_1657(class_1937 world, GameProfile profile) {
        super(profile.getId(), world);
        this.profile = profile;
    }

    public GameProfile method_7334() {
        return profile;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1702 method_7344() {
        return hunger;
    }

    public void method_5673(class_1304 slot, class_1799 stack) {
        inventory.method_5447(slot == class_1304.field_6173 ? inventory.selectedSlot : slot.inventoryIndex, stack);
    }

    public class_1799 method_5998(class_1268 hand) {
        return inventory.method_5438(hand == class_1268.field_5808 ? inventory.selectedSlot : 40);
    }

    /** Closes any open screen, then opens the one the factory makes. */
    public OptionalInt method_17355(class_3908 factory) {
        method_7346();
        nextSyncId = nextSyncId % 100 + 1;
        class_1703 handler = factory.method_17357(nextSyncId, inventory, this);
        if (handler == null) {
            return OptionalInt.empty();
        }
        currentScreenHandler = handler;
        screenTitle = factory.method_5476();
        return OptionalInt.of(nextSyncId);
    }

    public void method_7346() {
        currentScreenHandler = null;
        screenTitle = null;
    }
}
