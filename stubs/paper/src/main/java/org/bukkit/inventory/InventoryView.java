// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

/**
 * An open screen: the top inventory, then the player's main inventory (raw slots top+0..26 are
 * slots 9..35) and hotbar (top+27..35 are slots 0..8). The player's own screen (a crafting top of
 * 5 slots) numbers as the host's: 5-8 armour (helmet first), 9-35 main, 36-44 hotbar, 45 off hand.
 */
public class InventoryView {
    private final Player player;
    private final Inventory top;

    public InventoryView(Player player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public Player getPlayer() {
        return player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public PlayerInventory getBottomInventory() {
        return player.getInventory();
    }

    public int countSlots() {
        return top.getSize() + (top.getType() == InventoryType.CRAFTING ? 41 : 36);
    }

    /** The inventory a raw slot belongs to, or null outside the screen. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    public int convertSlot(int rawSlot) {
        int size = top.getSize();
        if (rawSlot < size) {
            return rawSlot;
        }
        if (top.getType() == InventoryType.CRAFTING) {
            return rawSlot < 9 ? 44 - rawSlot : rawSlot < 36 ? rawSlot : rawSlot < 45 ? rawSlot - 36 : 40;
        }
        int slot = rawSlot - size;
        return slot < 27 ? slot + 9 : slot - 27;
    }
}
