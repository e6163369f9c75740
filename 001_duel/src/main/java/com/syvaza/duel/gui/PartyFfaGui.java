/*
 * Shows the Party FFA screen: it finds the viewer's party, counts its online members, and shows
 * each enabled gamemode as a button. Only the party leader gets clickable gamemode buttons. A
 * click closes the inventory and passes the chosen gamemode id to the party manager's startFfa.
 * Other members see the same icons with no action. The Back button reopens PartyManageGui.
 */
package com.syvaza.duel.gui;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.config.ConfigManager;
import com.syvaza.duel.party.Party;
import com.syvaza.duel.util.ItemBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PartyFfaGui extends BaseGui {
    public PartyFfaGui(SYVAZADuel plugin, Player player) {
        super(plugin, player, 54, plugin.getConfig().getString("gui.party-ffa.title", "&d⚔ &fParty FFA"));
    }

    @Override
    protected void build() {
        fillBorder(fillerMaterial(), fillerName());
        fill(fillerMaterial(), fillerName());
        Party party = plugin.getPartyManager().getParty(player);
        // Without a party there is nothing to show, so a single barrier that closes the menu is
        // placed and the rest of the build is skipped.
        if (party == null) { setItem(22, ItemBuilder.fromConfig(Material.BARRIER, "&cNo Party", List.of("&7Create one first.")), () -> player.closeInventory()); return; }
        boolean leader = party.getLeader().equals(player.getUniqueId());
        // A member counts only if Bukkit resolves them to a Player who is online; for example, a
        // party of 4 with one member logged out shows Online: 3.
        int online = (int) party.allMembers().stream().map(Bukkit::getPlayer).filter(p -> p != null && p.isOnline()).count();
        setItem(4, ItemBuilder.fromConfig(Material.IRON_CHESTPLATE, "&e⚔ Party FFA",
                List.of("&7All members fight until one wins.", "&7Online: &f" + online, leader ? "&eSelect gamemode below." : "&cOnly leader can start.")), null);
        List<ConfigManager.GameModeConfig> modes = new ArrayList<>(plugin.getConfigManager().getGameModes().values());
        // Sorting by each mode's configured slot number fixes the button order, but the buttons
        // are still placed in consecutive slots, not at that number.
        modes.sort(Comparator.comparingInt(ConfigManager.GameModeConfig::slot));
        int slot = 10;
        for (ConfigManager.GameModeConfig mode : modes) {
            // Disabled modes take no slot, and once the counter passes 34 the remaining modes are
            // passed over, so at most 25 buttons are placed, in slots 10 through 34.
            if (!mode.enabled() || slot > 34) continue;
            // The id is copied into a final local so the click lambda can capture it.
            final String gm = mode.id();
            final int current = slot++;
            if (leader) {
                setItem(current, ItemBuilder.fromConfig(mode.icon(), "&b" + mode.name(),
                        List.of("&7Start FFA with this kit.", "&eClick to begin!")),
                        () -> { player.closeInventory(); plugin.getPartyManager().startFfa(player, gm); });
            } else {
                setItem(current, ItemBuilder.fromConfig(mode.icon(), "&b" + mode.name(),
                        List.of("&7Only the leader can start.")), null);
            }
        }
        setItem(49, ItemBuilder.fromConfig(Material.BARRIER, "&cBack", List.of("&7Return to manage party.")),
                () -> plugin.getGuiManager().open(player, new PartyManageGui(plugin, player)));
    }
}
