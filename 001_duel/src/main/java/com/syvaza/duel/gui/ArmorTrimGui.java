/*
 * A 54-slot menu where a player places armor in four slots, picks a trim pattern and a trim
 * material from paged grids, and applies them to their kit for one gamemode. build draws the whole
 * screen; every grid or arrow click stores state through KitManager or the page fields and calls
 * refreshSelection, which redraws while keeping the placed armor. Clicks on the four armor slots
 * go through and are checked afterwards; all other clicks are cancelled and routed to actions
 * registered with setItem. Back copies the placed armor onto the player and returns to the layout
 * editor.
 */
package com.syvaza.duel.gui;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.util.GuiCursorUtil;
import com.syvaza.duel.util.ItemBuilder;
import com.syvaza.duel.util.TaskUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;

public class ArmorTrimGui extends BaseGui {
    /**
     * Armor slots sit in the second row with label panes in slots 9, 11, 13 and 15 to their left.
     */
    public static final int SLOT_HELMET = 10;
    public static final int SLOT_CHEST = 12;
    public static final int SLOT_LEGS = 14;
    public static final int SLOT_BOOTS = 16;
    public static final int SLOT_APPLY = 40;
    public static final int SLOT_BACK = 49;

    /**
     * Two inner rows of seven (14 per page), with arrows at 18 and 26 and the page label at 27.
     */
    private static final int[] PATTERN_SLOTS = {19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
    /**
     * Twelve per page; 40 and 49 are left out for the Apply and Back buttons, with arrows at 36
     * and 44 and the label at 45.
     */
    private static final int[] MATERIAL_SLOTS = {37, 38, 39, 41, 42, 43, 46, 47, 48, 50, 51, 52};
    private static final int PATTERN_PREV = 18;
    private static final int PATTERN_NEXT = 26;
    private static final int MATERIAL_PREV = 36;
    private static final int MATERIAL_NEXT = 44;

    private static final Set<Integer> ARMOR_SLOTS = Set.of(SLOT_HELMET, SLOT_CHEST, SLOT_LEGS, SLOT_BOOTS);
    /**
     * Each armor slot's required item-name suffix, used by sanitizeArmorSlot.
     */
    private static final Map<Integer, String> SLOT_PIECES = Map.of(SLOT_HELMET, "_HELMET", SLOT_CHEST, "_CHESTPLATE",
            SLOT_LEGS, "_LEGGINGS", SLOT_BOOTS, "_BOOTS");

    private final String gamemode;
    /**
     * Zero-based page indexes that live as long as this GUI instance, so a redraw stays on the
     * same page.
     */
    private int patternPage;
    private int materialPage;

    public ArmorTrimGui(SYVAZADuel plugin, Player player, String gamemode) {
        super(plugin, player, 54, plugin.getConfig().getString("gui.trim-editor.title", "&d✦ &fArmor Trim Studio"));
        this.gamemode = gamemode;
    }

    @Override
    protected void build() {
        fillBorder(fillerMaterial(), fillerName());

        setItem(4, ItemBuilder.fromConfig(Material.SMITHING_TABLE, "&d&lTrim Smithing Table",
                List.of("&7Place armor, pick pattern & material,", "&7use arrows to browse more options.")), null);

        // The worn armor is put back into these slots every time build runs, which is why
        // refreshSelection saves and restores the slots around it.
        inventory.setItem(SLOT_HELMET, cloneOrNull(player.getInventory().getHelmet()));
        inventory.setItem(SLOT_CHEST, cloneOrNull(player.getInventory().getChestplate()));
        inventory.setItem(SLOT_LEGS, cloneOrNull(player.getInventory().getLeggings()));
        inventory.setItem(SLOT_BOOTS, cloneOrNull(player.getInventory().getBoots()));

        setItem(9, ItemBuilder.fromConfig(Material.LIGHT_GRAY_STAINED_GLASS_PANE, "&7Helmet", List.of("&7Place armor here.")), null);
        setItem(11, ItemBuilder.fromConfig(Material.LIGHT_GRAY_STAINED_GLASS_PANE, "&7Chest", List.of("&7Place armor here.")), null);
        setItem(13, ItemBuilder.fromConfig(Material.LIGHT_GRAY_STAINED_GLASS_PANE, "&7Leggings", List.of("&7Place armor here.")), null);
        setItem(15, ItemBuilder.fromConfig(Material.LIGHT_GRAY_STAINED_GLASS_PANE, "&7Boots", List.of("&7Place armor here.")), null);

        buildPatternGrid();
        buildMaterialGrid();

        setItem(SLOT_APPLY, ItemBuilder.fromConfig(Material.ANVIL, "&a&lApply Trims",
                List.of("&7Apply selected trim to armor", "&7and update your kit.")), this::applyTrims);
        setItem(SLOT_BACK, ItemBuilder.fromConfig(Material.BARRIER, "&cBack", List.of("&7Return to kit editor.")), this::goBack);
    }

    private void buildPatternGrid() {
        List<String> patterns = plugin.getKitManager().getTrimPatterns();
        String selected = plugin.getKitManager().getSelectedPattern(player, gamemode);
        int perPage = PATTERN_SLOTS.length;
        // Example: 20 patterns give (20 - 1) / 14 = 1, so two pages, and page 1 shows indexes 14
        // to 19 and clears the other 8 slots; an empty list gives -1 / 14 = 0 in integer division,
        // one empty page.
        int maxPage = Math.max(0, (patterns.size() - 1) / perPage);
        // Clamps the page when the pattern list has shrunk since the last draw.
        patternPage = Math.min(patternPage, maxPage);

        if (patternPage > 0) {
            setItem(PATTERN_PREV, ItemBuilder.fromConfig(Material.SPECTRAL_ARROW, "&e← Previous Patterns",
                    List.of("&7Page " + patternPage + "/" + (maxPage + 1))), () -> {
                patternPage--;
                refreshSelection();
            });
        }

        int start = patternPage * perPage;
        for (int i = 0; i < PATTERN_SLOTS.length; i++) {
            int index = start + i;
            int slot = PATTERN_SLOTS[i];
            if (index >= patterns.size()) {
                // Slots past the end are emptied, so items left from a fuller page do not linger.
                inventory.setItem(slot, null);
                continue;
            }
            String patternId = patterns.get(index);
            Material icon = plugin.getKitManager().patternIcon(patternId);
            boolean selectedPattern = patternId.equals(selected);
            setItem(slot, ItemBuilder.fromConfig(icon,
                    (selectedPattern ? "&a&l" : "&d") + formatName(patternId),
                    List.of("&7Click to select.", selectedPattern ? "&aSelected" : "&8Click to select")), () -> {
                plugin.getKitManager().selectPattern(player, gamemode, patternId);
                refreshSelection();
            });
        }

        if (patternPage < maxPage) {
            setItem(PATTERN_NEXT, ItemBuilder.fromConfig(Material.ARROW, "&eNext Patterns →",
                    List.of("&7Page " + (patternPage + 2) + "/" + (maxPage + 1))), () -> {
                patternPage++;
                refreshSelection();
            });
        }

        setItem(27, ItemBuilder.fromConfig(Material.PAPER, "&d&lTrim Patterns",
                List.of("&7Page " + (patternPage + 1) + "/" + (maxPage + 1), "&7Use arrows for more.")), null);
    }

    private void buildMaterialGrid() {
        List<String> materials = plugin.getKitManager().getTrimMaterials();
        String selected = plugin.getKitManager().getSelectedMaterial(player, gamemode);
        int perPage = MATERIAL_SLOTS.length;
        // Same arithmetic with 12 per page: 13 materials give two pages, the second holding one
        // item.
        int maxPage = Math.max(0, (materials.size() - 1) / perPage);
        materialPage = Math.min(materialPage, maxPage);

        if (materialPage > 0) {
            setItem(MATERIAL_PREV, ItemBuilder.fromConfig(Material.SPECTRAL_ARROW, "&e← Previous Materials",
                    List.of("&7Page " + materialPage + "/" + (maxPage + 1))), () -> {
                materialPage--;
                refreshSelection();
            });
        }

        int start = materialPage * perPage;
        for (int i = 0; i < MATERIAL_SLOTS.length; i++) {
            int index = start + i;
            int slot = MATERIAL_SLOTS[i];
            if (index >= materials.size()) {
                inventory.setItem(slot, null);
                continue;
            }
            String materialId = materials.get(index);
            Material icon = plugin.getKitManager().materialIcon(materialId);
            boolean selectedMaterial = materialId.equals(selected);
            setItem(slot, ItemBuilder.fromConfig(icon,
                    (selectedMaterial ? "&a&l" : "&e") + formatName(materialId),
                    List.of("&7Click to select.", selectedMaterial ? "&aSelected" : "&8Click to select")), () -> {
                plugin.getKitManager().selectMaterial(player, gamemode, materialId);
                refreshSelection();
            });
        }

        if (materialPage < maxPage) {
            setItem(MATERIAL_NEXT, ItemBuilder.fromConfig(Material.ARROW, "&eNext Materials →",
                    List.of("&7Page " + (materialPage + 2) + "/" + (maxPage + 1))), () -> {
                materialPage++;
                refreshSelection();
            });
        }

        setItem(45, ItemBuilder.fromConfig(Material.IRON_INGOT, "&e&lTrim Materials",
                List.of("&7Page " + (materialPage + 1) + "/" + (maxPage + 1), "&7Use arrows for more.")), null);
    }

    private String formatName(String id) {
        // Underscores become spaces and each word's first letter is upper-cased, so "coast_guard"
        // becomes "Coast Guard"; empty parts from doubled underscores are skipped.
        String[] parts = id.replace('_', ' ').split(" ");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1)).append(' ');
        }
        return sb.toString().trim();
    }

    // Rebuilds the GUI while keeping whatever armor is currently placed in the armor slots
    private void refreshSelection() {
        // build reloads the worn armor into these slots, so anything the player placed would be
        // lost without this snapshot.
        ItemStack helmet = inventory.getItem(SLOT_HELMET);
        ItemStack chest = inventory.getItem(SLOT_CHEST);
        ItemStack legs = inventory.getItem(SLOT_LEGS);
        ItemStack boots = inventory.getItem(SLOT_BOOTS);
        build();
        inventory.setItem(SLOT_HELMET, helmet);
        inventory.setItem(SLOT_CHEST, chest);
        inventory.setItem(SLOT_LEGS, legs);
        inventory.setItem(SLOT_BOOTS, boots);
    }

    private void applyTrims() {
        // The GUI inventory itself is passed, so whatever sits in the armor slots at that moment
        // is what gets used.
        plugin.getKitManager().applyTrimFromGui(player, inventory, gamemode);
        plugin.getMessages().send(player, "&aArmor trims applied to your kit.");
    }

    private void goBack() {
        // Armor is copied back before the inventory closes, and the cursor is cleared, so items
        // held there do not stay in the closing GUI.
        syncArmorToPlayer();
        GuiCursorUtil.clearCursor(player);
        player.closeInventory();
        if (plugin.getLayoutEditManager().isEditing(player)) {
            plugin.getLayoutEditManager().resumeEditor(player, gamemode);
        } else {
            plugin.getLayoutEditManager().openEditor(player, gamemode);
        }
    }

    public void syncArmorToPlayer() {
        ItemStack helmet = inventory.getItem(SLOT_HELMET);
        ItemStack chest = inventory.getItem(SLOT_CHEST);
        ItemStack legs = inventory.getItem(SLOT_LEGS);
        ItemStack boots = inventory.getItem(SLOT_BOOTS);
        // Clones keep the player's equipment from sharing ItemStack objects with the GUI; empty or
        // non-armor slots clear the matching equipment slot.
        player.getInventory().setHelmet(isArmor(helmet) ? helmet.clone() : null);
        player.getInventory().setChestplate(isArmor(chest) ? chest.clone() : null);
        player.getInventory().setLeggings(isArmor(legs) ? legs.clone() : null);
        player.getInventory().setBoots(isArmor(boots) ? boots.clone() : null);
        player.updateInventory();
    }

    public void handleInventoryClick(InventoryClickEvent event) {
        int topSize = inventory.getSize();
        int rawSlot = event.getRawSlot();

        // A click outside the window has raw slot -999, which also falls in this branch and is
        // just cancelled.
        if (rawSlot < topSize) {
            if (ARMOR_SLOTS.contains(rawSlot)) {
                // Let the click go through, then validate the slot contents on the next tick
                TaskUtil.sync(plugin, () -> sanitizeArmorSlot(rawSlot));
                return;
            }
            event.setCancelled(true);
            GuiCursorUtil.clearCursor(player);
            if (actions.containsKey(rawSlot)) {
                handleClick(rawSlot);
            }
            return;
        }

        // Clicks in the player's own inventory, below the top size, are always cancelled.
        event.setCancelled(true);
    }

    private void sanitizeArmorSlot(int slot) {
        ItemStack item = inventory.getItem(slot);
        if (item == null || item.getType().isAir()) {
            inventory.setItem(slot, null);
            return;
        }
        // Armor made for another equipment slot is turned away too.
        if (!isArmor(item) || !item.getType().name().endsWith(SLOT_PIECES.get(slot))) {
            inventory.setItem(slot, null);
            // The item goes back to the player's inventory, and whatever does not fit is dropped
            // at the player's feet.
            player.getInventory().addItem(item).values().forEach(leftover ->
                    player.getWorld().dropItemNaturally(player.getLocation(), leftover));
            plugin.getMessages().send(player, "&cOnly armor can be placed in trim slots.");
        }
    }

    private boolean isArmor(ItemStack item) {
        // Armor is recognized by its item meta being ArmorMeta, not by material name.
        return item != null && !item.getType().isAir() && item.getItemMeta() instanceof ArmorMeta;
    }

    public String getGamemode() {
        return gamemode;
    }
}
