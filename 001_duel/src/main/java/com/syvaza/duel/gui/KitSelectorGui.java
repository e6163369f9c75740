/*
 * Shows one page of enabled gamemodes as kit icons; clicking one closes this inventory and hands
 * the player to the layout edit manager for that gamemode. The page index lives on the instance,
 * and the arrow buttons change it and call refresh, which runs build again for the new page. A
 * Back book returns to the lobby, and a barrier explains an empty mode list.
 */
package com.syvaza.duel.gui;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.config.ConfigManager;
import com.syvaza.duel.util.ItemBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class KitSelectorGui extends BaseGui {

    private int page;

    public KitSelectorGui(SYVAZADuel plugin, Player player) {
        super(plugin, player,
                plugin.getConfig().getInt("gui.kit-selector.size", 54),
                plugin.getConfig().getString("gui.kit-selector.title", "&b✷ &fEdit Layout"));
    }

    @Override
    protected void build() {
        fillBorder(fillerMaterial(), fillerName());
        fill(fillerMaterial(), fillerName());

        List<ConfigManager.GameModeConfig> modes = enabledModes();
        int perPage = GamemodeSlotLayout.KIT_EDITOR.length;
        // Ceiling division with a floor of one page: 15 modes at 7 per page gives (15 + 6) / 7 = 3
        // pages, and 0 modes still gives 1.
        int totalPages = Math.max(1, (modes.size() + perPage - 1) / perPage);
        // Pulls a stale page index back into range, for example after a refresh that finds fewer
        // modes than before.
        page = Math.min(page, totalPages - 1);

        int start = page * perPage;
        int end = Math.min(start + perPage, modes.size());

        for (int i = start; i < end; i++) {
            int slot = GamemodeSlotLayout.slotFor(GamemodeSlotLayout.KIT_EDITOR, i - start);
            ConfigManager.GameModeConfig mode = modes.get(i);
            String gamemodeId = mode.id();
            Material icon = mode.icon() != null ? mode.icon() : Material.DIAMOND_SWORD;
            setItem(slot, ItemBuilder.fromConfig(icon,
                    "&e" + mode.name() + " Kit",
                    List.of("&7Click to edit your layout.")),
                    () -> {
                        player.closeInventory();
                        plugin.getLayoutEditManager().openEditor(player, gamemodeId);
                    });
        }

        if (page > 0) {
            // Page labels are 1-based: from page index 1 the previous button reads Page 1, and the
            // next button uses page + 2, so page 0 of 3 offers Page 2/3.
            setItem(48, ItemBuilder.fromConfig(Material.ARROW, "&e← Previous Page",
                    List.of("&7Page " + (page) + "/" + totalPages)), () -> {
                page--;
                refresh();
            });
        }
        if (page < totalPages - 1) {
            setItem(50, ItemBuilder.fromConfig(Material.ARROW, "&eNext Page →",
                    List.of("&7Page " + (page + 2) + "/" + totalPages)), () -> {
                page++;
                refresh();
            });
        }
        if (modes.isEmpty()) {
            setItem(31, ItemBuilder.fromConfig(Material.BARRIER, "&cNo Gamemodes Loaded",
                    List.of(
                            "&7Fix &fconfig.yml &7syntax errors.",
                            "&7Remove pasted markdown like &f```yaml",
                            "&7then run &f/syvaza reload&7.")), null);
        }
        setItem(40, ItemBuilder.fromConfig(Material.BOOK, "&cBack", List.of("&7Return to lobby.")),
                () -> plugin.getGuiManager().openLobby(player));
    }

    private List<ConfigManager.GameModeConfig> enabledModes() {
        // Works on a copy of the configured modes, so removeIf leaves the config manager's map
        // untouched; the result is ordered by each mode's slot value, ascending.
        List<ConfigManager.GameModeConfig> modes = new ArrayList<>(plugin.getConfigManager().getGameModes().values());
        modes.removeIf(mode -> !mode.enabled());
        modes.sort(Comparator.comparingInt(ConfigManager.GameModeConfig::slot));
        return modes;
    }
}
