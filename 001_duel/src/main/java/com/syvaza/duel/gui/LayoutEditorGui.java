/*
 * Presents a player's kit layout for one gamemode in a 54-slot inventory: armor and offhand on the
 * top row, main storage in the middle three rows, a locked divider row, and the hotbar on the
 * bottom row. GUI_TO_LAYOUT is the one mapping used both to fill the view from the merged layout
 * and to read it back into a 41-entry layout array. Click and drag handlers allow moves only among
 * mapped slots and re-label hotbar items with their configured keys after each change.
 * discardOnClose is raised whenever the editor is left through its own buttons.
 */
package com.syvaza.duel.gui;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.util.GuiCursorUtil;
import com.syvaza.duel.util.ItemBuilder;
import com.syvaza.duel.util.TaskUtil;
import com.syvaza.duel.util.TextUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class LayoutEditorGui extends BaseGui {

    public static final int SLOT_HELMET = 0;
    public static final int SLOT_CHEST = 1;
    public static final int SLOT_LEGS = 2;
    public static final int SLOT_BOOTS = 3;
    public static final int SLOT_TRIM = 4;
    public static final int SLOT_OFFHAND = 5;
    public static final int SLOT_BACK = 8;
    public static final int DIVIDER_ROW_START = 36;
    public static final int HOTBAR_ROW_START = 45;

    /**
     * Maps each GUI slot to a layout index, or -1 for slots that hold no layout item: GUI slots 0
     * to 3 go to 39 down to 36 (helmet to boots), 5 goes to 40 (offhand), 9 to 35 keep their
     * index, and 45 to 53 go to 0 to 8; slots 4, 6, 7, 8 and 36 to 44 stay -1.
     */
    private static final int[] GUI_TO_LAYOUT = new int[54];
    static {
        for (int i = 0; i < GUI_TO_LAYOUT.length; i++) {
            GUI_TO_LAYOUT[i] = -1;
        }
        GUI_TO_LAYOUT[0] = 39;
        GUI_TO_LAYOUT[1] = 38;
        GUI_TO_LAYOUT[2] = 37;
        GUI_TO_LAYOUT[3] = 36;
        GUI_TO_LAYOUT[5] = 40;
        for (int i = 9; i <= 35; i++) {
            GUI_TO_LAYOUT[i] = i;
        }
        for (int i = 0; i < 9; i++) {
            GUI_TO_LAYOUT[HOTBAR_ROW_START + i] = i;
        }
    }

    private final String gamemode;
    private boolean discardOnClose;

    public LayoutEditorGui(SYVAZADuel plugin, Player player, String gamemode) {
        super(plugin, player, 54, title(plugin, gamemode));
        this.gamemode = gamemode;
    }

    private static String title(SYVAZADuel plugin, String gamemode) {
        String format = plugin.getConfig().getString("gui.layout-editor.title", "&bEdit Layout &7(%gamemode%)");
        String name = plugin.getGameModeManager().getDisplayName(gamemode);
        // Both the %gamemode% and %name% placeholders become the same display name.
        return format.replace("%gamemode%", name).replace("%name%", name);
    }

    @Override
    protected void build() {
        ItemStack[] layout = plugin.getKitManager().getMergedLayout(player.getUniqueId(), gamemode);
        populateFromLayout(layout);
        fillDividerRow();
        setControls();
    }

    private void populateFromLayout(ItemStack[] layout) {
        List<String> hotbarKeys = plugin.getConfig().getStringList("gui.layout-editor.hotbar-keys");
        for (int guiSlot = 0; guiSlot < GUI_TO_LAYOUT.length; guiSlot++) {
            int layoutSlot = GUI_TO_LAYOUT[guiSlot];
            if (layoutSlot < 0) {
                continue;
            }
            // A layout shorter than the mapped index leaves that GUI slot empty instead of
            // throwing.
            ItemStack item = layoutSlot < layout.length ? layout[layoutSlot] : null;
            if (item == null || item.getType().isAir()) {
                inventory.setItem(guiSlot, null);
            } else {
                // Cloned so that the key label and later edits in the view do not change the array
                // returned by getMergedLayout.
                item = item.clone();
                if (guiSlot >= HOTBAR_ROW_START && guiSlot < 54) {
                    int keyIndex = guiSlot - HOTBAR_ROW_START;
                    // With fewer than nine configured keys, the remaining hotbar items get no
                    // label; five keys label GUI slots 45 to 49 only.
                    if (keyIndex < hotbarKeys.size()) {
                        item = withKeyLabel(item, hotbarKeys.get(keyIndex));
                    }
                }
                inventory.setItem(guiSlot, item);
            }
        }
    }

    private ItemStack withKeyLabel(ItemStack item, String key) {
        ItemStack copy = item.clone();
        ItemMeta meta = copy.getItemMeta();
        if (meta == null) {
            return copy;
        }
        List<Component> lore = meta.lore();
        if (lore == null) {
            lore = new ArrayList<>();
        } else {
            lore = new ArrayList<>(lore);
        }
        lore.add(TextUtil.component("&8Key: &f" + key));
        meta.lore(lore);
        copy.setItemMeta(meta);
        return copy;
    }

    private void fillDividerRow() {
        // An unknown material name in config yields null and falls back to light blue glass.
        Material divider = Material.matchMaterial(
                plugin.getConfig().getString("gui.layout-editor.divider-material", "LIGHT_BLUE_STAINED_GLASS_PANE"));
        if (divider == null) {
            divider = Material.LIGHT_BLUE_STAINED_GLASS_PANE;
        }
        ItemStack pane = ItemBuilder.filler(divider, " ");
        for (int i = DIVIDER_ROW_START; i < HOTBAR_ROW_START; i++) {
            inventory.setItem(i, pane);
        }
    }

    /**
     * The trim button exists only with syvaza.trim. Slots 4 and 8 stay locked either way.
     */
    private void setControls() {
        if (player.hasPermission("syvaza.trim")) {
            setItem(SLOT_TRIM, ItemBuilder.fromConfig(Material.SMITHING_TABLE, "&d&lArmor Trims",
                    List.of("&7Customize armor trims.")), this::openTrim);
        }
        setItem(SLOT_BACK, ItemBuilder.fromConfig(Material.BARRIER, "&c&lClose", List.of("&7Exit without saving.")),
                this::closeToKitSelector);
    }

    /**
     * Discard is raised and editing stopped before the inventory closes, so anything reacting to
     * the close already sees the editor as discarded.
     */
    private void closeToKitSelector() {
        discardOnClose = true;
        plugin.getLayoutEditManager().stopEditingSilent(player);
        closeGuiSafely();
        plugin.getGuiManager().open(player, new KitSelectorGui(plugin, player));
    }

    private void closeGuiSafely() {
        GuiCursorUtil.clearCursor(player);
        player.closeInventory();
    }

    /**
     * The view is read out and cached, and armor and offhand are copied onto the player, while the
     * editor inventory is still open; only then is it closed and the trim view opened.
     */
    private void openTrim() {
        plugin.getKitManager().cacheLayout(player.getUniqueId(), gamemode, extractLayout());
        syncArmorToPlayer();
        discardOnClose = true;
        closeGuiSafely();
        plugin.getLayoutEditManager().openTrim(player);
    }

    /**
     * Copies GUI slots 0 to 3 and 5 onto the player's worn armor and offhand, and updateInventory
     * then pushes the change to the client.
     */
    public void syncArmorToPlayer() {
        player.getInventory().setHelmet(cloneOrNull(inventory.getItem(SLOT_HELMET)));
        player.getInventory().setChestplate(cloneOrNull(inventory.getItem(SLOT_CHEST)));
        player.getInventory().setLeggings(cloneOrNull(inventory.getItem(SLOT_LEGS)));
        player.getInventory().setBoots(cloneOrNull(inventory.getItem(SLOT_BOOTS)));
        player.getInventory().setItemInOffHand(cloneOrNull(inventory.getItem(SLOT_OFFHAND)));
        player.updateInventory();
    }

    /**
     * Index 40 is the largest value in GUI_TO_LAYOUT, and each index from 0 to 40 is mapped from
     * exactly one GUI slot, so all 41 entries get filled.
     */
    public ItemStack[] extractLayout() {
        ItemStack[] layout = new ItemStack[41];
        for (int guiSlot = 0; guiSlot < GUI_TO_LAYOUT.length; guiSlot++) {
            int layoutSlot = GUI_TO_LAYOUT[guiSlot];
            if (layoutSlot < 0) {
                continue;
            }
            ItemStack item = inventory.getItem(guiSlot);
            layout[layoutSlot] = stripKeyLore(cloneOrNull(item));
        }
        return layout;
    }

    /**
     * Changes the given item in place, so callers pass a copy. Any lore line whose plain text
     * contains Key: is removed, whether or not withKeyLabel added it, and a lore list left empty
     * becomes null.
     */
    private ItemStack stripKeyLore(ItemStack item) {
        if (item == null) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null || meta.lore() == null || meta.lore().isEmpty()) {
            return item;
        }
        List<Component> lore = new ArrayList<>(meta.lore());
        lore.removeIf(line -> TextUtil.plain(line).contains("Key:"));
        if (lore.isEmpty()) {
            meta.lore(null);
        } else {
            meta.lore(lore);
        }
        item.setItemMeta(meta);
        return item;
    }

    public boolean isDiscardOnClose() {
        return discardOnClose;
    }

    public void markDiscard() {
        discardOnClose = true;
    }

    public void saveLayout() {
        plugin.getLayoutEditManager().saveFromGui(player, extractLayout());
    }

    public void handleInventoryClick(InventoryClickEvent event) {
        int topSize = inventory.getSize();
        int rawSlot = event.getRawSlot();
        // Raw slots at or past the top size belong to the player's own inventory, and negative
        // ones lie outside the window; both are refused, so items cannot cross between the editor
        // and the player inventory.
        if (rawSlot < 0 || rawSlot >= topSize) {
            event.setCancelled(true);
            return;
        }

        // Slots 6 and 7 are neither locked nor mapped, so the second test refuses them too; locked
        // buttons still run their registered action.
        if (isLockedSlot(rawSlot) || !isEditableSlot(rawSlot)) {
            event.setCancelled(true);
            GuiCursorUtil.clearCursor(player);
            if (actions.containsKey(rawSlot)) {
                handleClick(rawSlot);
            }
            return;
        }

        // Hotbar-key and offhand swaps, shift-clicks and double-clicks would move items between the
        // editor and the player's own inventory
        if (event.getClick() == ClickType.NUMBER_KEY
                || event.getClick() == ClickType.SWAP_OFFHAND
                || event.getClick() == ClickType.SHIFT_LEFT
                || event.getClick() == ClickType.SHIFT_RIGHT
                || event.getClick() == ClickType.DOUBLE_CLICK) {
            event.setCancelled(true);
            return;
        }

        // The click is applied after this handler returns, so the hotbar labels are redone on a
        // scheduled task.
        TaskUtil.sync(plugin, this::refreshHotbarKeyLabels);
    }

    public void handleInventoryDrag(InventoryDragEvent event) {
        // A single slot in the player inventory or on an unmapped position cancels the whole drag.
        for (int slot : event.getRawSlots()) {
            if (slot >= inventory.getSize()) {
                event.setCancelled(true);
                return;
            }
            if (!isEditableSlot(slot)) {
                event.setCancelled(true);
                return;
            }
        }
        TaskUtil.sync(plugin, this::refreshHotbarKeyLabels);
    }

    /**
     * Stripping before relabeling leaves one Key line per item, however often this runs, matching
     * the hotbar slot the item now sits in. Only the hotbar row is touched, so an item moved from
     * there into storage keeps its old label in the view until extractLayout strips it.
     */
    private void refreshHotbarKeyLabels() {
        List<String> hotbarKeys = plugin.getConfig().getStringList("gui.layout-editor.hotbar-keys");
        for (int i = 0; i < 9; i++) {
            int guiSlot = HOTBAR_ROW_START + i;
            ItemStack item = inventory.getItem(guiSlot);
            if (item == null || item.getType().isAir()) {
                continue;
            }
            item = stripKeyLore(item.clone());
            if (i < hotbarKeys.size()) {
                item = withKeyLabel(item, hotbarKeys.get(i));
            }
            inventory.setItem(guiSlot, item);
        }
    }

    public static boolean isEditableSlot(int guiSlot) {
        return layoutSlotFor(guiSlot) >= 0;
    }

    public static boolean isLockedSlot(int guiSlot) {
        return guiSlot == SLOT_TRIM || guiSlot == SLOT_BACK
                || (guiSlot >= DIVIDER_ROW_START && guiSlot < HOTBAR_ROW_START);
    }

    public static int layoutSlotFor(int guiSlot) {
        if (guiSlot < 0 || guiSlot >= GUI_TO_LAYOUT.length) {
            return -1;
        }
        return GUI_TO_LAYOUT[guiSlot];
    }

    /**
     * Yields the 41 mapped GUI slots: 0 to 3, 5, 9 to 35 and 45 to 53.
     */
    public static Set<Integer> editableGuiSlots() {
        Set<Integer> slots = new HashSet<>();
        for (int i = 0; i < GUI_TO_LAYOUT.length; i++) {
            if (GUI_TO_LAYOUT[i] >= 0) {
                slots.add(i);
            }
        }
        return slots;
    }

    public String getGamemode() {
        return gamemode;
    }
}
