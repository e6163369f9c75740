// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

/** Slots 0-8 hotbar, 9-35 main, 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off hand. */
public class PlayerInventory extends Inventory {
    private int heldItemSlot;

    public PlayerInventory(Player player) {
        super(player, InventoryType.PLAYER, 41, Component.text("Inventory"));
    }

    /**
     * This stub casts the holder to Player; Paper's PlayerInventory declares getHolder as
     * returning HumanEntity.
     */
    @Override
    public Player getHolder() {
        return (Player) super.getHolder();
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    /**
     * Only the stored index changes here, while Paper also tells the player's client about the new
     * held slot.
     */
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        heldItemSlot = slot;
    }

    /** Never null: an empty hand is an AIR stack. */
    public ItemStack getItemInMainHand() {
        return orAir(heldItemSlot);
    }

    public ItemStack getItemInOffHand() {
        return orAir(40);
    }

    public void setItemInOffHand(ItemStack item) {
        setItem(40, item);
    }

    public ItemStack getHelmet() {
        return getItem(39);
    }

    public ItemStack getChestplate() {
        return getItem(38);
    }

    public ItemStack getLeggings() {
        return getItem(37);
    }

    public ItemStack getBoots() {
        return getItem(36);
    }

    public void setHelmet(ItemStack item) {
        setItem(39, item);
    }

    public void setChestplate(ItemStack item) {
        setItem(38, item);
    }

    public void setLeggings(ItemStack item) {
        setItem(37, item);
    }

    public void setBoots(ItemStack item) {
        setItem(36, item);
    }

    /** Boots, leggings, chestplate, helmet. */
    public ItemStack[] getArmorContents() {
        return new ItemStack[] {getItem(36), getItem(37), getItem(38), getItem(39)};
    }

    /** Null empties the armour slots. */
    public void setArmorContents(ItemStack[] armor) {
        if (armor == null) {
            armor = new ItemStack[4];
        }
        if (armor.length > 4) {
            throw new IllegalArgumentException("Invalid armor contents size (" + armor.length + "); expected 4 or less");
        }
        for (int i = 0; i < 4; i++) {
            setItem(36 + i, i < armor.length ? armor[i] : null);
        }
    }

    private ItemStack orAir(int slot) {
        ItemStack item = getItem(slot);
        return item != null ? item : new ItemStack(Material.AIR);
    }
}
