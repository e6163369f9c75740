/*
 * Second step of hosting a 1v1 inside the party: the opponent is already chosen, and this screen
 * lists each enabled gamemode against that opponent. Clicking one records it as the pending host
 * gamemode and opens PartyHostSetupGui with the same opponent and mode. Back returns to
 * PartySelectOpponentGui.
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

public class PartyGamemodeSelectGui extends BaseGui {
    private final Player opponent;
    public PartyGamemodeSelectGui(SYVAZADuel plugin, Player player, Player opponent) {
        super(plugin, player, 54, plugin.getConfig().getString("gui.party-gamemode.title", "&d⚔ &fSelect Gamemode"));
        this.opponent = opponent;
    }

    @Override
    protected void build() {
        fillBorder(fillerMaterial(), fillerName());
        fill(fillerMaterial(), fillerName());
        // Modes are laid out seven per row from slot 10, which keeps the outer columns free.
        int startSlot = 10, columns = 7, index = 0;
        List<ConfigManager.GameModeConfig> modes = new ArrayList<>(plugin.getConfigManager().getGameModes().values());
        modes.sort(Comparator.comparingInt(ConfigManager.GameModeConfig::slot));
        for (ConfigManager.GameModeConfig mode : modes) {
            if (!mode.enabled()) continue;
            int row = index / columns, col = index % columns;
            // For example, index 8 gives row 1, column 1, so the slot is 10 + 9 + 1 = 20.
            int slot = startSlot + row * 9 + col;
            // In this 54-slot view the limit is 45, the start of the bottom row. Index 28 maps to
            // slot 46 and stops the loop, so at most 28 modes appear.
            if (slot >= inventory.getSize() - 9) break;
            final String gm = mode.id();
            setItem(slot, ItemBuilder.fromConfig(mode.icon(), "&b" + mode.name(),
                    List.of("&7Host 1v1 vs &f" + opponent.getName(), "&eClick to setup.")),
                    () -> { plugin.getPartyManager().setPendingHostGamemode(player, gm); plugin.getGuiManager().open(player, new PartyHostSetupGui(plugin, player, opponent, gm)); });
            index++;
        }
        setItem(49, ItemBuilder.fromConfig(Material.BARRIER, "&cBack", List.of("&7Return to opponent list.")),
                () -> plugin.getGuiManager().open(player, new PartySelectOpponentGui(plugin, player)));
    }
}
