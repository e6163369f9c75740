/*
 * Shows a fixed 54-slot menu of social links read from the "socials" config section, plus a store
 * link and a Back button. Each link button sends its name and URL to the player in chat.
 */
package com.syvaza.duel.gui;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.util.ItemBuilder;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class StoreGui extends BaseGui {

    public StoreGui(SYVAZADuel plugin, Player player) {
        super(plugin, player, 54, plugin.getConfig().getString("gui.store.title", "&6&lStore & Socials"));
    }

    @Override
    protected void build() {
        fillBorder(fillerMaterial(), fillerName());
        // Material.matchMaterial returns null when the configured name matches no material.
        fill(Material.matchMaterial(plugin.getConfig().getString("gui.filler.material", "LIGHT_BLUE_STAINED_GLASS_PANE")),
                plugin.getConfig().getString("gui.filler.name", " "));

        setItem(4, ItemBuilder.fromConfig(Material.NETHER_STAR, "&6&lSYVAZA Store",
                List.of("&7Click links below to visit us!")), null);

        ConfigurationSection socials = plugin.getConfig().getConfigurationSection("socials");
        if (socials != null) {
            // Social buttons fill consecutive slots from 19 and stop once the slot passes 43,
            // which allows up to 25 entries. The store button, placed after this loop, takes slot
            // 40.
            int slot = 19;
            for (String key : socials.getKeys(false)) {
                if (slot > 43) {
                    break;
                }
                ConfigurationSection s = socials.getConfigurationSection(key);
                // A key that is not a section is skipped without using up a slot.
                if (s == null) {
                    continue;
                }
                // The icon is null when the name in "icon" is not a known material.
                Material icon = Material.matchMaterial(s.getString("icon", "PAPER"));
                String name = s.getString("name", key);
                String url = s.getString("url", "");
                ArrayList<String> lore = new ArrayList<>(s.getStringList("lore"));
                // The URL, which defaults to "", is added as the last lore line after any
                // configured lore.
                lore.add("&8\u00bb &b" + url);
                setItem(slot++, ItemBuilder.fromConfig(icon, name, lore),
                        () -> plugin.getMessages().send(player, name + ": &b" + url));
            }
        }

        String storeUrl = plugin.getConfig().getString("links.store", "");
        setItem(40, ItemBuilder.fromConfig(Material.EMERALD, "&a&lOpen Store", List.of("&7" + storeUrl)),
                () -> plugin.getMessages().send(player, "&aStore: &b" + storeUrl));

        setItem(49, ItemBuilder.fromConfig(Material.BOOK, "&cBack", List.of("&7Return to lobby.")),
                () -> plugin.getGuiManager().openLobby(player));
    }
}
