/*
 * Builds a leaderboard view for one category: the top 21 storage entries become player heads, and
 * the bottom row holds the category buttons and a Back button. Storage answers through a future,
 * so the heads are placed later through the player's scheduler, while the category buttons and
 * Back are placed during build itself. Each head uses the live profile of an online player, a
 * configured texture for UUIDs with zero upper bits, or an offline player looked up by UUID or,
 * failing that, by name.
 */
package com.syvaza.duel.gui;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.storage.Storage;
import com.syvaza.duel.util.ItemBuilder;
import com.syvaza.duel.util.TaskUtil;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class LeaderboardGui extends BaseGui {

    private final String category;

    public LeaderboardGui(SYVAZADuel plugin, Player player, String category) {
        super(plugin, player, 54, "&b&lLeaderboards &7- &f" + category.replace("_", " "));
        this.category = category;
    }

    @Override
    protected void build() {
        fillBorder(fillerMaterial(), fillerName());
        int start = 10;
        // The result may arrive on another thread, so entitySync moves the inventory work onto the
        // player's scheduler before any setItem runs.
        plugin.getStorage().getLeaderboard(category, 21).thenAccept(entries ->
                TaskUtil.entitySync(player, plugin, () -> {
                    // Heads take consecutive slots, with rank following storage order, so 21
                    // entries fill slots 10 to 30 with ranks 1 to 21.
                    int slot = start;
                    int rank = 1;
                    for (Storage.LeaderboardEntry entry : entries) {
                        if (slot > 43) {
                            break; // Prevent overflowing into the category button row
                        }
                        setItem(slot++, buildHead(rank++, entry), null);
                    }
                }));

        // Up to eight category buttons fill the bottom row, slots 45 to 53 around the Back button
        // at 49. The current category shows as lime dye.
        int catSlot = 45;
        for (String cat : plugin.getLeaderboardManager().getCategories()) {
            if (catSlot == 49) {
                catSlot++;
            }
            if (catSlot > 53) {
                break;
            }
            // Each button opens a fresh view for the category captured in this iteration,
            // switching through GuiManager.open.
            setItem(catSlot++, ItemBuilder.fromConfig(
                    cat.equals(category) ? Material.LIME_DYE : Material.GRAY_DYE,
                    "&f" + cat.replace("_", " "),
                    List.of("&7Click to view")), () ->
                    plugin.getGuiManager().open(player, new LeaderboardGui(plugin, player, cat)));
        }
        setItem(49, ItemBuilder.fromConfig(Material.BARRIER, "&cBack", List.of("&7Return to lobby.")),
                () -> plugin.getGuiManager().open(player, new LobbyGui(plugin, player)));
    }

    private ItemStack buildHead(int rank, Storage.LeaderboardEntry entry) {
        String name = "&e#" + rank + " &f" + entry.name();
        List<String> lore = List.of("&7Score: &a" + entry.value(), "&8" + category.replace("_", " "));
        UUID uuid = parseUuid(entry.uuid());
        Player online = uuid != null ? Bukkit.getPlayer(uuid) : null;

        if (online != null) {
            return new ItemBuilder(Material.PLAYER_HEAD)
                    .headProfile(online.getPlayerProfile())
                    .name(name)
                    .lore(lore)
                    .build();
        }

        // A UUID whose most significant 64 bits are zero counts as Bedrock; with no texture
        // configured it gets a plain head.
        if (isBedrock(uuid)) {
            String texture = plugin.getConfig().getString("leaderboards.bedrock-head-texture", "");
            if (texture != null && !texture.isEmpty()) {
                return new ItemBuilder(Material.PLAYER_HEAD)
                        .skullTexture(texture)
                        .name(name)
                        .lore(lore)
                        .build();
            }
            return ItemBuilder.fromConfig(Material.PLAYER_HEAD, name, lore);
        }

        if (uuid != null) {
            OfflinePlayer owner = Bukkit.getOfflinePlayer(uuid);
            return ItemBuilder.playerHead(owner, name, lore);
        }
        // Reached when the stored UUID is missing or cannot be parsed, so the head is looked up by
        // the stored name.
        return ItemBuilder.playerHead(Bukkit.getOfflinePlayer(entry.name()), name, lore);
    }

    /**
     * Returns null for null, empty or unparsable text instead of throwing.
     */
    private UUID parseUuid(String raw) {
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private boolean isBedrock(UUID uuid) {
        return uuid != null && uuid.getMostSignificantBits() == 0L;
    }
}
