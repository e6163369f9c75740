// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.event.inventory.InventoryType;

/**
 * Slots hold copies of the stacks set into them; getItem returns the stored stack itself, so
 * changing it changes the slot, as the host's mirrors do. Empty slots read as null.
 */
public class Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final Component title;
    protected final ItemStack[] items;

    public Inventory(InventoryHolder holder, InventoryType type, int size, Component title) {
        this.holder = holder;
        this.type = type;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public InventoryType getType() {
        return type;
    }

    /** Host side: the title the screen shows. */
    public Component title() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        ItemStack item = items[slot];
        return item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item;
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType().isAir() ? null : item.clone();
    }

    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int i = 0; i < contents.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + items.length + " or less");
        }
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }

    public void clear() {
        java.util.Arrays.fill(items, null);
    }

    /** Slot order used when adding items; the player's inventory fills its hotbar first. */
    protected int storageSize() {
        return items.length;
    }

    /** Tops up similar stacks, then fills empty slots; what does not fit comes back by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack rest = stacks[i].clone();
            int max = rest.getMaxStackSize();
            for (int pass = 0; pass < 2 && rest.getAmount() > 0; pass++) {
                for (int slot = 0; slot < storageSize() && rest.getAmount() > 0; slot++) {
                    ItemStack here = getItem(slot);
                    if (pass == 0 && here != null && here.isSimilar(rest) && here.getAmount() < max) {
                        int moved = Math.min(max - here.getAmount(), rest.getAmount());
                        here.setAmount(here.getAmount() + moved);
                        rest.setAmount(rest.getAmount() - moved);
                    } else if (pass == 1 && here == null) {
                        int moved = Math.min(max, rest.getAmount());
                        ItemStack put = rest.clone();
                        put.setAmount(moved);
                        setItem(slot, put);
                        rest.setAmount(rest.getAmount() - moved);
                    }
                }
            }
            if (rest.getAmount() > 0) {
                left.put(i, rest);
            }
        }
        return left;
    }
}
