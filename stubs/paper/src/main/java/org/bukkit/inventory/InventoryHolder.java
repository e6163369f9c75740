// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
