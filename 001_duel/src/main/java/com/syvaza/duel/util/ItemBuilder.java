/*
 * Collects item settings through chained setters and turns them into an ItemStack only in build,
 * which writes everything to the item's meta in a single pass. Name and lore text go through
 * TextUtil.color before they are set. Enchantments are stored as "name:level" strings and resolved
 * against the Minecraft enchantment registry at build time; unknown names or unreadable levels are
 * skipped without error. Head appearance uses at most one source, in this order: explicit profile,
 * texture id, owning player. It takes effect only when the material's meta is a SkullMeta.
 */
package com.syvaza.duel.util;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/**
 * Fluent ItemStack builder.
 */
public class ItemBuilder {

    private final Material material;
    /**
     * Passed straight to the ItemStack constructor, with no range check here.
     */
    private int amount = 1;
    private String name;
    private List<String> lore = new ArrayList<>();
    /**
     * For example, enchant("sharpness", 5) stores "sharpness:5".
     */
    private final List<String> enchantments = new ArrayList<>();
    private String skullTexture;
    private OfflinePlayer skullOwner;
    private PlayerProfile headProfile;
    /**
     * Defaults to true, so tooltip flags are hidden unless hideFlags(false) is called.
     */
    private boolean hideFlags = true;

    public ItemBuilder(Material material) {
        this.material = material;
    }

    public ItemBuilder amount(int amount) {
        this.amount = amount;
        return this;
    }

    public ItemBuilder name(String name) {
        this.name = name;
        return this;
    }

    public ItemBuilder lore(List<String> lore) {
        // Copies the list, so later edits to the caller's list don't change the item; null clears
        // the lore.
        this.lore = lore != null ? new ArrayList<>(lore) : new ArrayList<>();
        return this;
    }

    public ItemBuilder enchant(String enchantName, int level) {
        // A name that contains ':' splits into more than two parts and is skipped at build time.
        enchantments.add(enchantName + ":" + level);
        return this;
    }

    public ItemBuilder skullTexture(String texture) {
        this.skullTexture = texture;
        return this;
    }

    public ItemBuilder skullOwner(OfflinePlayer owner) {
        this.skullOwner = owner;
        return this;
    }

    public ItemBuilder headProfile(PlayerProfile profile) {
        this.headProfile = profile;
        return this;
    }

    public ItemBuilder hideFlags(boolean hideFlags) {
        this.hideFlags = hideFlags;
        return this;
    }

    public ItemStack build() {
        ItemStack item = new ItemStack(material, amount);
        // editMeta writes the changed meta back onto the item.
        item.editMeta(meta -> applyMeta(meta));
        return item;
    }

    private void applyMeta(ItemMeta meta) {
        if (name != null) {
            meta.setDisplayName(TextUtil.color(name));
        }
        // An empty lore list leaves the item's lore unset rather than setting an empty one.
        if (!lore.isEmpty()) {
            meta.setLore(TextUtil.colorList(lore));
        }
        if (hideFlags) {
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
        }

        for (String enchStr : enchantments) {
            String[] parts = enchStr.split(":");
            if (parts.length == 2) {
                // The name is lowercased and looked up only in the minecraft namespace, so
                // "SHARPNESS" resolves to minecraft:sharpness.
                NamespacedKey key = NamespacedKey.minecraft(parts[0].toLowerCase());
                Enchantment ench = Registry.ENCHANTMENT.get(key);
                if (ench != null) {
                    try {
                        // The true argument allows levels above the normal maximum; a non-numeric
                        // level skips just this enchantment.
                        meta.addEnchant(ench, Integer.parseInt(parts[1]), true);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }

        // An explicit profile wins over a texture id, and a texture id wins over an owning player;
        // on meta that is not a SkullMeta, none of them is applied.
        if (headProfile != null && meta instanceof SkullMeta skullMeta) {
            skullMeta.setOwnerProfile(headProfile);
        } else if (skullTexture != null && meta instanceof SkullMeta texturedMeta) {
            // A profile with a random UUID is created only to carry the skin texture.
            PlayerProfile profile = Bukkit.getServer().createPlayerProfile(UUID.randomUUID());
            PlayerTextures textures = profile.getTextures();
            try {
                // The texture id is appended to the texture server path; if the URL is malformed,
                // the skin stays unset but the profile is still applied.
                textures.setSkin(URI.create("http://textures.minecraft.net/texture/" + skullTexture).toURL());
            } catch (MalformedURLException ignored) {
            }
            profile.setTextures(textures);
            texturedMeta.setOwnerProfile(profile);
        } else if (skullOwner != null && meta instanceof SkullMeta ownerMeta) {
            ownerMeta.setOwningPlayer(skullOwner);
        }
    }

    public static ItemStack playerHead(OfflinePlayer owner, String name, List<String> lore) {
        return new ItemBuilder(Material.PLAYER_HEAD)
                .skullOwner(owner)
                .name(name)
                .lore(lore)
                .build();
    }

    public static ItemStack fromConfig(Material material, String name, List<String> lore) {
        return new ItemBuilder(material).name(name).lore(lore).build();
    }

    public static ItemStack filler(Material material, String name) {
        // A null name becomes a single space, which shows as a blank name; hideFlags(true) only
        // restates the default.
        return new ItemBuilder(material).name(name == null ? " " : name).hideFlags(true).build();
    }
}
