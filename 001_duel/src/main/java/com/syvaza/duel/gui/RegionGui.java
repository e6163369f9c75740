/*
 * Shows each enabled region as a player head that uses the region's skull texture, followed by a
 * Back button. Clicking a head stores that region's id on the player's profile, saves the profile,
 * reports the change in chat and on the action bar, and closes the menu.
 */
package com.syvaza.duel.gui;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.config.ConfigManager;
import com.syvaza.duel.profile.PlayerProfile;
import com.syvaza.duel.util.ItemBuilder;
import com.syvaza.duel.util.TextUtil;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class RegionGui extends BaseGui {

    public RegionGui(SYVAZADuel plugin, Player player) {
        super(plugin, player,
                plugin.getConfig().getInt("gui.region.size", 27),
                plugin.getConfig().getString("gui.region.title", "&b\u2193 &fSelect Region"));
    }

    @Override
    protected void build() {
        fillBorder(fillerMaterial(), fillerName());
        fill(fillerMaterial(), fillerName());

        // Heads go into consecutive slots from this configured start. Disabled regions are skipped
        // before the slot advances, so they leave no gap. The order follows the region map's
        // iteration order.
        int slot = plugin.getConfig().getInt("gui.region.start-slot", 11);
        for (Map.Entry<String, ConfigManager.RegionConfig> entry : plugin.getConfigManager().getRegions().entrySet()) {
            if (!entry.getValue().enabled()) {
                continue;
            }
            ConfigManager.RegionConfig region = entry.getValue();
            String regionId = entry.getKey();
            setItem(slot++, new ItemBuilder(Material.PLAYER_HEAD)
                            .name("&b" + region.name())
                            .lore(List.of("&7Click to select this region."))
                            .skullTexture(region.texture())
                            .build(),
                    () -> selectRegion(regionId, region.name()));
        }

        setItem(22, ItemBuilder.fromConfig(Material.BOOK, "&cBack", List.of("&7Return to lobby.")),
                () -> plugin.getGuiManager().openLobby(player));
    }

    /**
     * Sets the region and then saves the profile, so the stored profile holds the new id. The chat
     * message shows the display name, while the action bar shows the id in upper case.
     */
    private void selectRegion(String regionId, String regionName) {
        PlayerProfile profile = plugin.getProfileManager().require(player);
        profile.setRegion(regionId);
        plugin.getProfileManager().save(profile);
        plugin.getMessages().sendFormat(player, "region.switched", "%region%", regionName);
        player.sendActionBar(TextUtil.component("&a\u00ab Region Switcher (" + regionId.toUpperCase() + ") \u00bb"));
        player.closeInventory();
    }
}
