/*
 * Shows a fixed 27-slot chooser over filler: the head at slot 13 moves on to picking a party
 * member to duel, and the barrier at 22 returns to party management, both switching through
 * GuiManager.open.
 */
package com.syvaza.duel.gui;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.util.ItemBuilder;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PartyDuelTypeGui extends BaseGui {

    public PartyDuelTypeGui(SYVAZADuel plugin, Player player) {
        super(plugin, player, 27,
                plugin.getConfig().getString("gui.party-duel-type.title", "&d⚔ &fSelect Duel Type"));
    }

    @Override
    protected void build() {
        fillBorder(fillerMaterial(), fillerName());
        fill(fillerMaterial(), fillerName());
        setItem(13, ItemBuilder.fromConfig(Material.PLAYER_HEAD, "&d⚔ Host Duel",
                List.of("&7Select a party member to duel.", "&eClick to continue.")),
                () -> plugin.getGuiManager().open(player, new PartySelectOpponentGui(plugin, player)));
        setItem(22, ItemBuilder.fromConfig(Material.BARRIER, "&cBack", List.of("&7Return to manage party.")),
                () -> plugin.getGuiManager().open(player, new PartyManageGui(plugin, player)));
    }
}
