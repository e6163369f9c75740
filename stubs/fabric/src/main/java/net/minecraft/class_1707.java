// Stand-in for Minecraft's GenericContainerScreenHandler (intermediary class_1707), not the real API: the
// container's slots, then the player's main inventory, then the hotbar.
package net.minecraft;

public class class_1707 extends class_1703 {
    private final class_1263 inventory;
    private final int containerSlots;

    public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        super(type, syncId);
        this.inventory = inventory;
        this.containerSlots = rows * 9;
        for (int i = 0; i < containerSlots; i++) {
            addSlot(inventory, i);
        }
        for (int i = 9; i < 36; i++) {
            addSlot(playerInventory, i);
        }
        for (int i = 0; i < 9; i++) {
            addSlot(playerInventory, i);
        }
    }

    public class_1263 getInventory() {
        return inventory;
    }

    /** Moves the stack into the first empty slot of the other part (container or player). */
    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        boolean fromContainer = slot < containerSlots;
        int from = fromContainer ? containerSlots : 0;
        int to = fromContainer ? slotCount() : containerSlots;
        for (int i = from; i < to; i++) {
            if (slotStack(i).method_7960()) {
                setSlotStack(i, slotStack(slot));
                setSlotStack(slot, class_1799.field_8037);
                break;
            }
        }
        return class_1799.field_8037;
    }
}
