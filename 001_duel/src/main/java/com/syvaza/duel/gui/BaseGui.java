package com.syvaza.duel.gui;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.util.ItemBuilder;
import com.syvaza.duel.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * A chest menu that is the holder of its own inventory, so listeners can tell it apart by holder.
 * Clicks on a slot run the action registered for that slot.
 */
public abstract class BaseGui implements InventoryHolder {

    protected final SYVAZADuel plugin;
    protected final Player player;
    protected final Inventory inventory;
    protected final Map<Integer, Runnable> actions = new HashMap<>();

    /**
     * build() is not called here, because subclass fields are only set after super returns.
     */
    protected BaseGui(SYVAZADuel plugin, Player player, int size, String title) {
        this.plugin = plugin;
        this.player = player;
        this.inventory = Bukkit.createInventory(this, size, TextUtil.component(title));
    }

    protected abstract void build();

    public void open() {
        build();
        player.openInventory(inventory);
    }

    /**
     * Rebuilds in place, so the open view shows the new contents without reopening.
     */
    protected void refresh() {
        actions.clear();
        inventory.clear();
        build();
    }

    public void handleClick(int slot) {
        Runnable action = actions.get(slot);
        if (action != null) {
            action.run();
        }
    }

    /**
     * A null action leaves the slot without one, dropping any action set there before.
     */
    protected void setItem(int slot, ItemStack item, Runnable action) {
        inventory.setItem(slot, item);
        if (action == null) {
            actions.remove(slot);
        } else {
            actions.put(slot, action);
        }
    }

    /**
     * Fills only the empty slots.
     */
    protected void fill(Material material, String name) {
        ItemStack filler = ItemBuilder.filler(material, name);
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack current = inventory.getItem(slot);
            if (current == null || current.getType().isAir()) {
                setItem(slot, filler, null);
            }
        }
    }

    /**
     * Overwrites the outer ring: the first and last rows and the first and last columns.
     */
    protected void fillBorder(Material material, String name) {
        ItemStack filler = ItemBuilder.filler(material, name);
        int size = inventory.getSize();
        for (int slot = 0; slot < size; slot++) {
            int column = slot % 9;
            if (slot < 9 || slot >= size - 9 || column == 0 || column == 8) {
                setItem(slot, filler, null);
            }
        }
    }

    protected Material fillerMaterial() {
        Material material = Material.matchMaterial(
                plugin.getConfig().getString("gui.filler.material", "LIGHT_BLUE_STAINED_GLASS_PANE"));
        return material != null ? material : Material.LIGHT_BLUE_STAINED_GLASS_PANE;
    }

    protected String fillerName() {
        return plugin.getConfig().getString("gui.filler.name", " ");
    }

    /**
     * Builds a button from path.material, path.name and path.lore, the same shape as the lobby
     * hotbar items.
     */
    protected ItemStack configItem(String path) {
        return plugin.getLobbyManager().configItem(path);
    }

    /** A copy of the item, or null for an empty slot or air. */
    protected ItemStack cloneOrNull(ItemStack item) {
        return item != null && !item.getType().isAir() ? item.clone() : null;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
