/*
 * Runs the lobby. sendToLobby resets a player who is not in a match, teleports them to spawn and
 * gives them the hotbar. handleInteract maps a hotbar slot to an action name, and executeAction
 * turns that name into opening a GUI or a party operation. Slot actions come from lobby.hotbar,
 * read at construction and again on reload; items are built from the same section, or from
 * gui.lobby.items paths when it is absent. Every lobby item gets a persistent-data tag so
 * isLobbyItem and stripLobbyItems can find it, with a material-and-name match against the config
 * as fallback.
 */
package com.syvaza.duel.lobby;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.gui.KitSelectorGui;
import com.syvaza.duel.gui.QueueSelectorGui;
import com.syvaza.duel.gui.RegionGui;
import com.syvaza.duel.gui.SettingsGui;
import com.syvaza.duel.queue.QueueType;
import com.syvaza.duel.util.ItemBuilder;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataType;

public class LobbyManager {

    private final SYVAZADuel plugin;
    /**
     * Maps slot index to action name, filled from lobby.hotbar; handleInteract consults it before
     * the built-in defaults.
     */
    private final Map<Integer, String> slotActions = new HashMap<>();
    /**
     * Persistent-data key marking lobby items, set by tagLobbyItem and read by isLobbyItem.
     */
    private NamespacedKey lobbyItemKey;

    public LobbyManager(SYVAZADuel plugin) {
        this.plugin = plugin;
        this.lobbyItemKey = new NamespacedKey(plugin, "lobby_item");
        loadHotbarConfig();
    }

    public void reload() {
        // Cleared first so entries removed from the config stop mapping to an action after reload.
        slotActions.clear();
        loadHotbarConfig();
    }

    private void loadHotbarConfig() {
        var section = plugin.getConfig().getConfigurationSection("lobby.hotbar");
        if (section == null) {
            return;
        }
        for (String key : section.getKeys(false)) {
            var entry = section.getConfigurationSection(key);
            if (entry == null) {
                continue;
            }
            // An explicit slot field wins; otherwise the key is parsed, so key slot-4 without a
            // slot field maps to 4. When two entries share a slot, the later key overwrites the
            // earlier action.
            int slot = entry.getInt("slot", parseSlotKey(key));
            slotActions.put(slot, entry.getString("action", ""));
        }
    }

    /**
     * Key slot-3 gives 3. Keys without the prefix, or with a non-numeric suffix such as slot-x,
     * fall back to slot 0.
     */
    private int parseSlotKey(String key) {
        if (key.startsWith("slot-")) {
            try {
                return Integer.parseInt(key.substring(5));
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
        return 0;
    }

    public void sendToLobby(Player player) {
        // Players in a match are left alone, so this call cannot wipe a match inventory.
        if (plugin.getMatchManager().isInMatch(player)) {
            return;
        }
        // Inventory, health, food and effects are reset before the teleport and the lobby items,
        // then scoreboard and tab are refreshed.
        plugin.getKitManager().clearInventory(player);
        player.setGameMode(GameMode.ADVENTURE);
        player.setHealth(player.getMaxHealth());
        player.setFoodLevel(20);
        player.getActivePotionEffects().forEach(effect -> player.removePotionEffect(effect.getType()));
        plugin.getSpawnManager().teleportToSpawn(player);
        giveLobbyItems(player);
        plugin.getScoreboardManager().update(player);
        plugin.getTabManager().refresh(player);
    }

    public void giveLobbyItems(Player player) {
        // Party members get the party hotbar instead, and this method returns without clearing
        // their inventory itself.
        if (plugin.getPartyManager().isInParty(player)) {
            plugin.getPartyManager().applyPartyHotbar(player);
            return;
        }

        PlayerInventory inv = player.getInventory();
        inv.clear();
        // A new ItemStack[4] holds four nulls, which empties every armor slot.
        inv.setArmorContents(new ItemStack[4]);
        inv.setItemInOffHand(null);

        var section = plugin.getConfig().getConfigurationSection("lobby.hotbar");
        if (section == null) {
            // With no hotbar section, the built-in layout is placed on the inventory just cleared
            // above.
            giveDefaultHotbar(player);
            return;
        }

        for (String key : section.getKeys(false)) {
            var entry = section.getConfigurationSection(key);
            if (entry == null) {
                continue;
            }
            int slot = entry.getInt("slot", parseSlotKey(key));
            Material material = Material.matchMaterial(entry.getString("material", "STONE"));
            // Entries with an unrecognised material name are skipped; a missing material field
            // defaults to STONE.
            if (material == null) {
                continue;
            }
            ItemStack stack = ItemBuilder.fromConfig(
                    material,
                    entry.getString("name", " "),
                    entry.getStringList("lore")
            );
            stack = tagLobbyItem(stack);
            inv.setItem(slot, stack);
        }
        player.updateInventory();
    }

    private void giveDefaultHotbar(Player player) {
        PlayerInventory inv = player.getInventory();
        // Slots 0, 1, 6, 7 and 8 line up with the ranked, unranked, settings, kit_editor and
        // region defaults in defaultActionForSlot.
        inv.setItem(0, tagLobbyItem(configItem("gui.lobby.items.ranked")));
        inv.setItem(1, tagLobbyItem(configItem("gui.lobby.items.unranked")));
        inv.setItem(6, tagLobbyItem(configItem("gui.lobby.items.settings")));
        inv.setItem(7, tagLobbyItem(configItem("gui.lobby.items.kit-editor")));
        inv.setItem(8, tagLobbyItem(configItem("gui.lobby.items.region")));
        player.updateInventory();
    }

    public ItemStack tagLobbyItem(ItemStack stack) {
        if (stack == null) {
            return null;
        }
        // Marks the stack in place with byte 1 and returns the same instance; later checks look
        // only for the key's presence.
        stack.editMeta(meta -> meta.getPersistentDataContainer().set(lobbyItemKey, PersistentDataType.BYTE, (byte) 1));
        return stack;
    }

    public boolean isLobbyItem(ItemStack item) {
        if (item == null || item.getType().isAir() || !item.hasItemMeta()) {
            return false;
        }
        // Tagged items match at once; untagged items fall back to a comparison with the config.
        if (item.getItemMeta().getPersistentDataContainer().has(lobbyItemKey, PersistentDataType.BYTE)) {
            return true;
        }
        return matchesLobbyHotbarConfig(item);
    }

    private boolean matchesLobbyHotbarConfig(ItemStack item) {
        var section = plugin.getConfig().getConfigurationSection("lobby.hotbar");
        if (section == null) {
            return false;
        }
        // An item without a display name compares as an empty string.
        String displayName = item.getItemMeta().hasDisplayName() ? item.getItemMeta().getDisplayName() : "";
        for (String key : section.getKeys(false)) {
            var entry = section.getConfigurationSection(key);
            if (entry == null) {
                continue;
            }
            Material material = Material.matchMaterial(entry.getString("material", "STONE"));
            if (material != item.getType()) {
                continue;
            }
            // Names are compared without colour. Config name &aRanked becomes §aRanked and then
            // Ranked, which matches an item of the same material named §aRanked.
            String configName = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', entry.getString("name", " ")));
            String itemName = ChatColor.stripColor(displayName);
            if (configName.equals(itemName)) {
                return true;
            }
        }
        return false;
    }

    public void stripLobbyItems(Player player) {
        ItemStack[] contents = player.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) {
            // Each matching slot is emptied by its index; the off-hand is checked separately
            // below.
            if (isLobbyItem(contents[i])) {
                player.getInventory().setItem(i, null);
            }
        }
        if (isLobbyItem(player.getInventory().getItemInOffHand())) {
            player.getInventory().setItemInOffHand(null);
        }
        player.updateInventory();
    }

    public ItemStack configItem(String path) {
        // Builds from material (default STONE), name and lore when the path has a section;
        // otherwise it returns a plain stone stack.
        return plugin.getConfig().getConfigurationSection(path) != null
                ? ItemBuilder.fromConfig(
                Material.matchMaterial(plugin.getConfig().getString(path + ".material", "STONE")),
                plugin.getConfig().getString(path + ".name"),
                plugin.getConfig().getStringList(path + ".lore"))
                : new ItemStack(Material.STONE);
    }

    public boolean handleInteract(Player player, int slot) {
        // A false result means no action ran.
        if (plugin.getMatchManager().isInMatch(player)) {
            return false;
        }
        // Party members get party_menu on slot 0 and party_leave on slot 1; any other slot falls
        // through to the normal mapping.
        if (plugin.getPartyManager().isInParty(player)) {
            String partyAction = partyActionForSlot(slot);
            if (!partyAction.isEmpty()) {
                return executeAction(player, partyAction);
            }
        }
        String action = slotActions.get(slot);
        // A configured action beats the default. Slot 6 with no config entry runs settings, while
        // slots 3 to 5 with no entry return false.
        if (action == null || action.isEmpty()) {
            action = defaultActionForSlot(slot);
        }
        if (action == null || action.isEmpty()) {
            return false;
        }
        return executeAction(player, action);
    }

    private String partyActionForSlot(int slot) {
        return switch (slot) {
            case 0 -> "party_menu";
            case 1 -> "party_leave";
            default -> "";
        };
    }

    private String defaultActionForSlot(int slot) {
        return switch (slot) {
            case 0 -> "ranked";
            case 1 -> "unranked";
            case 2 -> "public_party";
            case 6 -> "settings";
            case 7 -> "kit_editor";
            case 8 -> "region";
            default -> "";
        };
    }

    public boolean executeAction(Player player, String action) {
        // Names are matched case-insensitively, so RANKED works. A true result means a known
        // action ran; unknown names return false.
        return switch (action.toLowerCase()) {
            case "ranked" -> {
                plugin.getGuiManager().open(player, new QueueSelectorGui(plugin, player, QueueType.RANKED));
                yield true;
            }
            case "unranked" -> {
                plugin.getGuiManager().open(player, new QueueSelectorGui(plugin, player, QueueType.UNRANKED));
                yield true;
            }
            case "kit_editor" -> {
                plugin.getGuiManager().open(player, new KitSelectorGui(plugin, player));
                yield true;
            }
            case "settings" -> {
                plugin.getGuiManager().open(player, new SettingsGui(plugin, player));
                yield true;
            }
            case "region" -> {
                plugin.getGuiManager().open(player, new RegionGui(plugin, player));
                yield true;
            }
            case "public_party" -> {
                plugin.getPartyManager().createPublicParty(player);
                yield true;
            }
            case "party_create" -> {
                plugin.getPartyManager().createParty(player);
                yield true;
            }
            case "party_menu" -> {
                plugin.getPartyManager().openManageMenu(player);
                yield true;
            }
            case "party_leave" -> {
                plugin.getPartyManager().leave(player);
                yield true;
            }
            case "lobby_gui" -> {
                plugin.getGuiManager().openLobby(player);
                yield true;
            }
            default -> false;
        };
    }
}
