// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER, CRAFTING
}
