// Stand-in for Minecraft's ScreenHandler (intermediary class_1703), not the real API. Raw slot numbers map to
// (inventory, index) pairs; a plain click swaps the slot with the cursor, a shift-click quick-moves it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    private final List<class_1263> slotInventories = new ArrayList<>();
    private final List<Integer> slotIndices = new ArrayList<>();
    protected class_1799 cursor = class_1799.field_8037;

    protected class_1703(class_3917<?> type, int syncId) {
    }

    protected void addSlot(class_1263 inventory, int index) {
        slotInventories.add(inventory);
        slotIndices.add(index);
    }

    protected int slotCount() {
        return slotIndices.size();
    }

    protected class_1799 slotStack(int slot) {
        return slotInventories.get(slot).method_5438(slotIndices.get(slot));
    }

    protected void setSlotStack(int slot, class_1799 stack) {
        slotInventories.get(slot).method_5447(slotIndices.get(slot), stack);
    }

    public void method_7593(int slot, int button, class_1713 actionType, class_1657 player) {
        if (slot < 0 || slot >= slotCount()) {
            return;
        }
        if (actionType == class_1713.field_7794) {
            method_7601(player, slot);
            return;
        }
        class_1799 inSlot = slotStack(slot);
        setSlotStack(slot, cursor);
        cursor = inSlot;
    }

    public abstract class_1799 method_7601(class_1657 player, int slot);
}
