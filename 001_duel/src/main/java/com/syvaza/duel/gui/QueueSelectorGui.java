/*
 * Builds a paged menu of the enabled game modes for one queue type, ranked or unranked. Clicking a
 * mode asks the queue manager to join that queue and closes the inventory. build() fills the
 * background, places a header, works out the page bounds and lays the page's modes into the
 * GamemodeSlotLayout.QUEUE slots. It then adds arrows that move the page and call refresh(), a
 * hint when no modes exist, and a Back button to the lobby.
 */
package com.syvaza.duel.gui;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.config.ConfigManager;
import com.syvaza.duel.queue.QueueType;
import com.syvaza.duel.util.ItemBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class QueueSelectorGui extends BaseGui {

    private final QueueType queueType;
    /**
     * Page index counting from 0. It is kept on the instance so the page chosen with the arrows
     * carries over between builds, and build() clamps it to the valid range.
     */
    private int page;

    public QueueSelectorGui(SYVAZADuel plugin, Player player, QueueType queueType) {
        super(plugin, player,
                plugin.getConfig().getInt("gui.queue-selector.size", 54),
                plugin.getConfig().getString("gui.queue-selector.title", "&b\u2704 &fQueue Duels"));
        this.queueType = queueType;
    }

    @Override
    protected void build() {
        Material pane = fillerMaterial();
        String paneName = fillerName();
        fillBorder(pane, paneName);
        fill(pane, paneName);

        setItem(22, ItemBuilder.fromConfig(Material.END_CRYSTAL, "&d&lDuels",
                List.of(queueType == QueueType.RANKED ? "&aRanked Queue" : "&7Unranked Queue", "&7Select a gamemode below.")), null);

        List<ConfigManager.GameModeConfig> modes = enabledModes();
        int perPage = GamemodeSlotLayout.QUEUE.length;
        // Ceiling division with at least one page. If the layout held 7 slots, 15 modes give
        // (15+6)/7 = 3 pages, and 0 modes give max(1, 0) = 1.
        int totalPages = Math.max(1, (modes.size() + perPage - 1) / perPage);
        // Pulls the page back if the mode list shrank, e.g. index 2 with only 2 pages becomes 1.
        page = Math.min(page, totalPages - 1);

        int start = page * perPage;
        int end = Math.min(start + perPage, modes.size());
        for (int i = start; i < end; i++) {
            // i - start is the position within the current page, so each page fills the layout
            // from its first slot.
            int slot = GamemodeSlotLayout.slotFor(GamemodeSlotLayout.QUEUE, i - start);
            ConfigManager.GameModeConfig mode = modes.get(i);
            Material icon = mode.icon() != null ? mode.icon() : Material.DIAMOND_SWORD;
            setItem(slot, ItemBuilder.fromConfig(icon, "&b" + mode.name(),
                    List.of("&7Click to join " + (queueType == QueueType.RANKED ? "&aRanked" : "&7Unranked") + " &7queue.")),
                    () -> {
                        // Each lambda captures its own mode, so each button joins the mode it
                        // shows.
                        plugin.getQueueManager().joinQueue(player, mode.id(), queueType);
                        player.closeInventory();
                    });
        }

        if (page > 0) {
            // page counts from 0, so page itself is the previous page's number counting from 1; at
            // index 1 the lore reads "Page 1/3".
            setItem(48, ItemBuilder.fromConfig(Material.ARROW, "&e\u2190 Previous Page", List.of("&7Page " + page + "/" + totalPages)), () -> {
                page--;
                refresh();
            });
        }
        if (page < totalPages - 1) {
            // page + 2 is the next page's number counting from 1; at index 0 it reads "Page 2/3".
            setItem(50, ItemBuilder.fromConfig(Material.ARROW, "&eNext Page \u2192", List.of("&7Page " + (page + 2) + "/" + totalPages)), () -> {
                page++;
                refresh();
            });
        }

        if (modes.isEmpty()) {
            setItem(31, ItemBuilder.fromConfig(Material.BARRIER, "&cNo Gamemodes Loaded",
                    List.of("&7Fix &fconfig.yml &7syntax errors.", "&7Remove pasted markdown like &f```yaml", "&7then run &f/syvaza reload&7.")), null);
        }

        setItem(49, ItemBuilder.fromConfig(Material.BOOK, "&cBack", List.of("&7Return to lobby.")),
                () -> plugin.getGuiManager().openLobby(player));
    }

    /**
     * Copies the configured modes into a new list so that filtering and sorting do not change the
     * config manager's map, then keeps only enabled modes ordered by their configured slot.
     */
    private List<ConfigManager.GameModeConfig> enabledModes() {
        List<ConfigManager.GameModeConfig> modes = new ArrayList<>(plugin.getConfigManager().getGameModes().values());
        modes.removeIf(mode -> !mode.enabled());
        modes.sort(Comparator.comparingInt(ConfigManager.GameModeConfig::slot));
        return modes;
    }
}
