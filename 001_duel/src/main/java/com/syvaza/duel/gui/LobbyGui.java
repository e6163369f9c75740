/*
 * Builds the main menu: filler on the border and across the whole inventory, then six buttons
 * whose slots come from gui.lobby.slots and whose items come from gui.lobby.items. Five buttons
 * open another GUI through GuiManager.open, and the public-party button asks the party manager to
 * create a party instead.
 */
package com.syvaza.duel.gui;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.queue.QueueType;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class LobbyGui extends BaseGui {

    public LobbyGui(SYVAZADuel plugin, Player player) {
        super(plugin, player,
                plugin.getConfig().getInt("gui.lobby.size", 27),
                plugin.getConfig().getString("gui.lobby.title", "&b✄ &fQueue Duels"));
    }

    @Override
    protected void build() {
        Material filler = fillerMaterial();
        fillBorder(filler, fillerName());
        fill(filler, fillerName());

        ConfigurationSection slots = plugin.getConfig().getConfigurationSection("gui.lobby.slots");
        // Without a slots section the menu shows only filler.
        if (slots == null) {
            return;
        }

        // getInt returns 0 for a missing key, so a button whose slot is not configured lands in
        // slot 0.
        setItem(slots.getInt("ranked"), configItem("gui.lobby.items.ranked"),
                () -> plugin.getGuiManager().open(player, new QueueSelectorGui(plugin, player, QueueType.RANKED)));
        setItem(slots.getInt("unranked"), configItem("gui.lobby.items.unranked"),
                () -> plugin.getGuiManager().open(player, new QueueSelectorGui(plugin, player, QueueType.UNRANKED)));
        setItem(slots.getInt("kit-editor"), configItem("gui.lobby.items.kit-editor"),
                () -> plugin.getGuiManager().open(player, new KitSelectorGui(plugin, player)));
        setItem(slots.getInt("settings"), configItem("gui.lobby.items.settings"),
                () -> plugin.getGuiManager().open(player, new SettingsGui(plugin, player)));
        setItem(slots.getInt("region"), configItem("gui.lobby.items.region"),
                () -> plugin.getGuiManager().open(player, new RegionGui(plugin, player)));
        setItem(slots.getInt("public-party"), configItem("gui.lobby.items.public-party"),
                () -> plugin.getPartyManager().createPublicParty(player));
    }
}
