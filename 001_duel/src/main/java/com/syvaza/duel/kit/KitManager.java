/*
 * Builds, stores and applies per-gamemode duel kits and armor-trim choices for players. A kit is a
 * 41-slot layout: 0-35 are storage slots, 36-39 are boots, leggings, chestplate and helmet, and 40
 * is the off-hand. A layout comes from saved JSON in the plugin's storage or from the "kits"
 * config section, and before a saved layout goes on the player its empty slots are filled from the
 * config default. Two concurrent maps keyed by player UUID and then gamemode hold cached layouts
 * and trim selections, and layouts are cloned when cached and when read. Saving writes each slot
 * as Base64 item bytes in a JSON "contents" array, together with the trim pattern and material,
 * and most apply paths end by putting the trim on armor for players who hold the trim permission.
 */
package com.syvaza.duel.kit;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.gui.ArmorTrimGui;
import com.syvaza.duel.util.ItemBuilder;
import com.syvaza.duel.util.TaskUtil;
import com.syvaza.duel.util.TextUtil;

import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class KitManager {
    private final SYVAZADuel plugin;
    private final Gson gson = new Gson();
    /**
     * Trim choice per player UUID, then per gamemode name. It is filled from loaded kit JSON, GUI
     * selections, saves and trims read from worn armor. When an entry is missing, readers fall
     * back to the config defaults.
     */
    private final Map<UUID, Map<String, TrimSelection>> trimByGamemode = new ConcurrentHashMap<>();
    /**
     * Cloned 41-slot layouts per player UUID, then per gamemode. resetToDefaultKit drops single
     * entries and clearCache drops everything; trims live in the separate map and survive both.
     */
    private final Map<UUID, Map<String, ItemStack[]>> kitCache = new ConcurrentHashMap<>();

    public KitManager(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    /**
     * Asynchronous kit apply. A saved layout is cached, merged with the config defaults and put on
     * the player. When nothing is saved or the JSON cannot be parsed, the config default kit is
     * applied and the resulting inventory is cached as the player's layout. Unlike applyKitSync,
     * this path does not strip lobby items or editor tools.
     */
    public void applyKit(Player player, String gamemode) {
        // Storage loads asynchronously and the inventory is changed only after hopping back onto
        // the player's entity thread.
        // A failed load is logged and handled like a missing kit.
        plugin.getStorage().loadKit(player.getUniqueId(), gamemode).exceptionally(ex -> {
            plugin.getLogger().warning("Kit load failed for " + player.getUniqueId() + " / " + gamemode + ": " + ex.getMessage());
            return null;
        }).thenAccept(saved -> TaskUtil.entitySync(player, plugin, () -> {
            if (saved != null) {
                // Apply saved kit + merge with config default for any missing slots
                ItemStack[] savedLayout = parseLayoutFromJson(saved);
                if (savedLayout != null) {
                    // The saved layout is cached before the merge, so the cache holds only what
                    // was saved and the config defaults are merged in again on each apply.
                    cacheKit(player.getUniqueId(), gamemode, savedLayout);
                    ItemStack[] defaultLayout = buildDefaultLayout(gamemode);
                    applyLayout(player, savedLayout, defaultLayout);
                    applyTrimForGamemode(player, gamemode);
                    return;
                }
            }
            // Reached when storage had nothing, the load failed (mapped to null above) or the
            // layout could not be parsed.
            applyDefaultKit(player, gamemode);
            // The snapshot is taken after the default kit is on the player. Later synchronous
            // applies then find a cached layout instead of going back to storage.
            cacheKit(player.getUniqueId(), gamemode, extractPlayerLayout(player));
            applyTrimForGamemode(player, gamemode);
        }));
    }

    /** Synchronous kit apply; loads the kit into the cache first if it is not there yet. */
    public void applyKitSync(Player player, String gamemode) {
        // When the layout is not cached yet, this blocks on storage for up to 3 seconds.
        ensureKitCached(player.getUniqueId(), gamemode);
        clearInventory(player);
        ItemStack[] saved = getCachedLayout(player.getUniqueId(), gamemode);
        // If nothing is cached, because no kit is saved or the load failed, saved is null and
        // mergeLayouts uses the config defaults alone.
        ItemStack[] defaults = buildDefaultLayout(gamemode);
        applyLayout(player, saved, defaults);
        applyTrimForGamemode(player, gamemode);
        // Stripping after the layout is applied removes lobby items and editor tool dyes that
        // ended up in the applied slots.
        plugin.getLobbyManager().stripLobbyItems(player);
        stripEditorTools(player);
        player.updateInventory();
    }

    /**
     * Returns at once when a layout is cached. Otherwise it blocks the calling thread on the
     * storage future for at most 3 seconds. A null result, meaning nothing saved, leaves the cache
     * untouched, so the next call asks storage again.
     */
    public void ensureKitCached(UUID uuid, String gamemode) {
        if (getCachedLayout(uuid, gamemode) != null) return;
        try {
            String saved = plugin.getStorage().loadKit(uuid, gamemode).get(3, TimeUnit.SECONDS);
            loadKitDataIntoCache(uuid, gamemode, saved);
        } catch (Exception ex) {
            // Any exception lands here, whether a timeout, an interrupt or a failed load. The
            // cache stays empty, so callers fall back to the config defaults.
            plugin.getLogger().warning("Kit load timeout for " + uuid + " / " + gamemode);
        }
    }

    /**
     * Empties the storage, armor and off-hand slots and pushes the change to the client.
     */
    public void clearInventory(Player player) {
        player.getInventory().clear();
        player.getInventory().setArmorContents(null);
        player.getInventory().setItemInOffHand(null);
        player.updateInventory();
    }

    /**
     * Starts one asynchronous load per configured gamemode and returns without waiting. Entries
     * land in the cache as each future completes.
     */
    public void preloadPlayerKits(UUID uuid) {
        for (String gamemode : plugin.getConfigManager().getGameModes().keySet()) {
            preloadGamemodeKit(uuid, gamemode);
        }
    }

    /**
     * thenAccept runs only on success, so a failed load leaves the cache unchanged. Both the
     * layout and the trim from the saved JSON are cached.
     */
    public void preloadGamemodeKit(UUID uuid, String gamemode) {
        plugin.getStorage().loadKit(uuid, gamemode)
                .thenAccept(saved -> loadKitDataIntoCache(uuid, gamemode, saved));
    }

    /**
     * Only layouts are dropped. Trim selections in trimByGamemode remain.
     */
    public void clearCache() {
        kitCache.clear();
    }

    /** Reset to config kit by removing saved custom kit. */
    public void resetToDefaultKit(Player player, String gamemode) {
        UUID uuid = player.getUniqueId();
        Map<String, ItemStack[]> playerKits = kitCache.get(uuid);
        if (playerKits != null) {
            playerKits.remove(gamemode);
        }
        plugin.getStorage().deleteKit(uuid, gamemode)
                .thenRun(() -> TaskUtil.entitySync(player, plugin, () -> applyKitSync(player, gamemode)));
    }

    /**
     * A null saved value means storage had no kit for this gamemode. Layout and trim are parsed
     * separately, so JSON with a valid trim but a broken "contents" array still caches the trim.
     */
    private void loadKitDataIntoCache(UUID uuid, String gamemode, String saved) {
        if (saved == null) return;
        ItemStack[] layout = parseLayoutFromJson(saved);
        if (layout != null) {
            cacheKit(uuid, gamemode, layout);
        }
        TrimSelection trim = parseTrimFromJson(saved);
        if (trim != null) {
            cacheTrim(uuid, gamemode, trim);
        }
    }

    private void cacheTrim(UUID uuid, String gamemode, TrimSelection trim) {
        // computeIfAbsent creates the per-player map on first use. A later put for the same
        // gamemode replaces the earlier selection.
        trimByGamemode.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>()).put(gamemode, trim);
    }

    /**
     * Returns the cached selection or builds one from "armor-trims.default-pattern" and
     * "armor-trims.default-material", which default to coast and quartz. The default is not cached
     * here; ensureTrimSelection and the save paths do that.
     */
    private TrimSelection getTrimSelection(UUID uuid, String gamemode) {
        Map<String, TrimSelection> playerTrims = trimByGamemode.get(uuid);
        if (playerTrims != null && playerTrims.containsKey(gamemode)) {
            return playerTrims.get(gamemode);
        }
        return new TrimSelection(
            plugin.getConfig().getString("armor-trims.default-pattern", "coast"),
            plugin.getConfig().getString("armor-trims.default-material", "quartz")
        );
    }

    /**
     * A clone is stored, so later changes to the caller's array or items do not reach the cache.
     */
    private void cacheKit(UUID uuid, String gamemode, ItemStack[] layout) {
        kitCache.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>()).put(gamemode, cloneLayout(layout));
    }

    /**
     * Returns a fresh copy that callers may change freely, or null when this gamemode has no
     * cached layout.
     */
    private ItemStack[] getCachedLayout(UUID uuid, String gamemode) {
        Map<String, ItemStack[]> playerKits = kitCache.get(uuid);
        if (playerKits != null && playerKits.containsKey(gamemode)) {
            return cloneLayout(playerKits.get(gamemode));
        }
        return null;
    }

    /**
     * Copies the array and clones each item, so the copy shares no ItemStack instances with the
     * source. Null slots stay null.
     */
    private ItemStack[] cloneLayout(ItemStack[] source) {
        if (source == null) return null;
        ItemStack[] copy = new ItemStack[source.length];
        for (int i = 0; i < source.length; i++) {
            copy[i] = source[i] == null ? null : source[i].clone();
        }
        return copy;
    }

    /**
     * Merges saved and default slots, writes 0-35 as the storage contents and 36-40 to the armor
     * and off-hand slots, then sets full health, food 20 and zero saturation. Both arrays must
     * have at least 41 entries; shorter arrays fail with an index exception here or in
     * mergeLayouts.
     */
    private void applyLayout(Player player, ItemStack[] saved, ItemStack[] defaults) {
        ItemStack[] finalLayout = mergeLayouts(saved, defaults);
        if (finalLayout == null) return;

        ItemStack[] storage = new ItemStack[36];
        for (int i = 0; i < 36; i++) {
            storage[i] = finalLayout[i];
        }
        player.getInventory().setContents(storage);
        player.getInventory().setBoots(finalLayout[36]);
        player.getInventory().setLeggings(finalLayout[37]);
        player.getInventory().setChestplate(finalLayout[38]);
        player.getInventory().setHelmet(finalLayout[39]);
        player.getInventory().setItemInOffHand(finalLayout[40]);
        player.setHealth(player.getMaxHealth());
        player.setFoodLevel(20);
        player.setSaturation(0.0f);
        player.updateInventory();
    }

    /**
     * Saved slots win; only slots that are null or air in the saved layout take a clone of the
     * default. Example: saved slot 0 holds a sword and slot 1 is air, defaults have a golden apple
     * in slot 1; the result has the sword in slot 0 and the apple in slot 1. So a slot the config
     * fills can never stay empty. Null defaults count as all empty.
     */
    private ItemStack[] mergeLayouts(ItemStack[] saved, ItemStack[] defaults) {
        if (defaults == null) defaults = new ItemStack[41];
        ItemStack[] finalLayout;
        if (saved == null) {
            finalLayout = cloneLayout(defaults);
        } else {
            finalLayout = cloneLayout(saved);
            for (int i = 0; i <= 40; i++) {
                if (isEmpty(finalLayout[i]) && !isEmpty(defaults[i])) {
                    finalLayout[i] = defaults[i].clone();
                }
            }
        }
        return finalLayout;
    }

    private boolean isEmpty(ItemStack item) {
        return item == null || item.getType().isAir();
    }

    /**
     * Storage slots come from the first 36 entries of getContents. Armor and off-hand are read
     * through their own getters into slots 36-40, so the slot order does not depend on how
     * getContents arranges its array. Air in an armor or off-hand slot is stored as null; air in a
     * storage slot is kept as a clone.
     */
    public ItemStack[] extractPlayerLayout(Player player) {
        ItemStack[] layout = new ItemStack[41];
        ItemStack[] contents = player.getInventory().getContents();
        for (int i = 0; i < contents.length && i < 36; i++) {
            layout[i] = contents[i] == null ? null : contents[i].clone();
        }
        layout[36] = cloneItem(player.getInventory().getBoots());
        layout[37] = cloneItem(player.getInventory().getLeggings());
        layout[38] = cloneItem(player.getInventory().getChestplate());
        layout[39] = cloneItem(player.getInventory().getHelmet());
        layout[40] = cloneItem(player.getInventory().getItemInOffHand());
        return layout;
    }

    private ItemStack cloneItem(ItemStack item) {
        return item == null || item.getType().isAir() ? null : item.clone();
    }

    /**
     * Each entry is the Base64 form of serializeAsBytes, and an empty string means an empty slot.
     * Entries past index 40 are ignored, and a shorter array leaves the trailing slots null. Any
     * decode or deserialize error returns null for the whole layout, never a partial one.
     */
    private ItemStack[] parseLayoutFromJson(String json) {
        try {
            JsonObject root = gson.fromJson(json, JsonObject.class);
            if (root == null || !root.has("contents")) return null;
            JsonArray arr = root.getAsJsonArray("contents");
            ItemStack[] contents = new ItemStack[41];
            for (int i = 0; i < arr.size() && i < contents.length; i++) {
                String encoded = arr.get(i).getAsString();
                if (encoded != null && !encoded.isEmpty()) {
                    contents[i] = ItemStack.deserializeBytes(Base64.getDecoder().decode(encoded));
                }
            }
            return contents;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Both keys are required. If either is missing the result is null, and the caller keeps the
     * cached or default trim.
     */
    private TrimSelection parseTrimFromJson(String json) {
        try {
            JsonObject root = gson.fromJson(json, JsonObject.class);
            if (root == null || !root.has("trimPattern") || !root.has("trimMaterial")) return null;
            return new TrimSelection(
                root.get("trimPattern").getAsString(),
                root.get("trimMaterial").getAsString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Order matters. Armor goes in first, then items by explicit slot (an item with slot 36-39
     * replaces the armor piece), then the off-hand, then fill-empty last so filler only reaches
     * slots still empty. A gamemode with no resolvable kit gives 41 empty slots.
     */
    private ItemStack[] buildDefaultLayout(String gamemode) {
        ConfigurationSection kitSection = resolveKitSection(gamemode);
        if (kitSection == null) return new ItemStack[41];

        ItemStack[] layout = new ItemStack[41];

        // Armor pieces from the "armor" section
        ConfigurationSection armor = kitSection.getConfigurationSection("armor");
        if (armor != null) {
            layout[39] = buildPiece(armor.getConfigurationSection("helmet"));
            layout[38] = buildPiece(armor.getConfigurationSection("chestplate"));
            layout[37] = buildPiece(armor.getConfigurationSection("leggings"));
            layout[36] = buildPiece(armor.getConfigurationSection("boots"));
        }

        // Items list with explicit slot indices
        for (Map<?, ?> itemMap : kitSection.getMapList("items")) {
            ItemStack item = buildItemFromMap(itemMap);
            if (item == null) continue;
            // Items without a numeric slot, or with a slot outside 0-40, are dropped.
            Object slotObj = itemMap.get("slot");
            if (slotObj instanceof Number) {
                int slot = ((Number) slotObj).intValue();
                if (slot >= 0 && slot < layout.length) {
                    layout[slot] = item;
                }
            }
        }

        applyOffhandFromSection(kitSection, layout);
        applyFillEmpty(kitSection, layout);
        return layout;
    }

    /**
     * Filler is cloned per slot so no two slots share an instance. A blank name, an unknown
     * material or an air material leaves the layout unchanged.
     */
    private void applyFillEmpty(ConfigurationSection kitSection, ItemStack[] layout) {
        // Fill remaining empty hotbar/inventory slots (0-35) with a filler item (e.g. PAPER)
        String fillMaterialName = kitSection.getString("fill-empty");
        if (fillMaterialName == null || fillMaterialName.isBlank()) return;
        Material fillMaterial = Material.matchMaterial(fillMaterialName);
        if (fillMaterial == null || fillMaterial.isAir()) return;
        ItemStack filler = new ItemStack(fillMaterial, 1);
        for (int slot = 0; slot <= 35; slot++) {
            if (isEmpty(layout[slot])) {
                layout[slot] = filler.clone();
            }
        }
    }

    /**
     * Three forms are accepted. The string AIR empties the off-hand, an inline map uses the
     * item-map format of buildItemFromMap, and a section uses the armor-piece format of
     * buildPiece. Any other string falls through to getConfigurationSection, gets null and changes
     * nothing.
     */
    private void applyOffhandFromSection(ConfigurationSection kitSection, ItemStack[] layout) {
        if (!kitSection.contains("offhand")) {
            return;
        }
        Object offhandObj = kitSection.get("offhand");
        if (offhandObj instanceof String offhandStr && offhandStr.equalsIgnoreCase("AIR")) {
            layout[40] = null;
            return;
        }
        if (offhandObj instanceof Map<?, ?> offhandMap) {
            layout[40] = buildItemFromMap(offhandMap);
            return;
        }
        ConfigurationSection offhandSection = kitSection.getConfigurationSection("offhand");
        if (offhandSection != null) {
            layout[40] = buildPiece(offhandSection);
        }
    }

    // Top-level keys under "kits." that are metadata, not gamemode definitions
    private static final Set<String> KIT_META_KEYS = Set.of("fallback", "inherits");

    /**
     * Lookup order: the gamemode's own section if it has kit content, then the parent named under
     * kits.inherits, then kits.fallback (default "sword"). Example: "nodebuff" with no section and
     * an inherits entry "nodebuff: pot" resolves "pot", which may in turn use its own inherits
     * entry or the fallback. Names are lowercased before recursing. Null comes back when nothing
     * has content, including when the fallback names the current gamemode.
     */
    private ConfigurationSection resolveKitSection(String gamemode) {
        // Meta key names return null, so the "fallback" and "inherits" entries are never read as
        // kits.
        if (gamemode == null || KIT_META_KEYS.contains(gamemode)) return null;

        ConfigurationSection section = plugin.getConfig().getConfigurationSection("kits." + gamemode);
        if (hasKitContent(section)) {
            return section;
        }
        ConfigurationSection inherits = plugin.getConfig().getConfigurationSection("kits.inherits");
        if (inherits != null && inherits.contains(gamemode)) {
            String parent = inherits.getString(gamemode);
            if (parent != null && !parent.equalsIgnoreCase(gamemode)) {
                return resolveKitSection(parent.toLowerCase());
            }
        }
        String fallback = plugin.getConfig().getString("kits.fallback", "sword");
        if (fallback != null && !fallback.equalsIgnoreCase(gamemode)) {
            return resolveKitSection(fallback.toLowerCase());
        }
        return null;
    }

    /**
     * A section counts as a kit only with armor, items or fill-empty. An offhand entry alone does
     * not count, so such a section falls through to inherits or the fallback.
     */
    private boolean hasKitContent(ConfigurationSection section) {
        return section != null && (section.contains("armor") || section.contains("items") || section.contains("fill-empty"));
    }

    /**
     * Reads the keys material (required), amount, name, enchantments, potion with level and
     * duration, and effect. The amount is capped at the material's max stack size and raised to at
     * least 1. Example: amount 100 of ender pearls gives 16, and amount 0 gives 1. Unknown
     * material names try resolveMaterialAlias; a name that stays unresolved, or resolves to air,
     * returns null.
     */
    private ItemStack buildItemFromMap(Map<?, ?> itemMap) {
        Object materialObj = itemMap.get("material");
        if (materialObj == null) return null;
        String materialName = String.valueOf(materialObj);
        Material material = Material.matchMaterial(materialName);
        if (material == null) {
            material = resolveMaterialAlias(materialName);
        }
        if (material == null || material.isAir()) return null;
        int amount = itemMap.get("amount") instanceof Number ? ((Number) itemMap.get("amount")).intValue() : 1;
        // Totems are always given as a single item
        if (material == Material.TOTEM_OF_UNDYING) {
            amount = 1;
        }
        amount = Math.min(amount, material.getMaxStackSize());
        ItemStack item = new ItemStack(material, Math.max(1, amount));

        Object nameObj = itemMap.get("name");
        if (nameObj != null) {
            item.editMeta(meta -> meta.setDisplayName(TextUtil.color(String.valueOf(nameObj))));
        }

        Object enchantsObj = itemMap.get("enchantments");
        if (enchantsObj instanceof Map<?, ?>) {
            Map<?, ?> enchants = (Map<?, ?>) enchantsObj;
            // Enchantment names are lowercased and looked up in the minecraft namespace. Unknown
            // names and non-numeric levels are skipped, and the true flag allows levels above the
            // normal maximum.
            item.editMeta(meta -> enchants.forEach((name, levelValue) -> {
                if (levelValue instanceof Number) {
                    int lvl = ((Number) levelValue).intValue();
                    Enchantment ench = Registry.ENCHANTMENT.get(
                        NamespacedKey.minecraft(String.valueOf(name).toLowerCase()));
                    if (ench != null) meta.addEnchant(ench, lvl, true);
                }
            }));
        }

        // Potion-specific fields: potion, level, duration
        Object potionObj = itemMap.get("potion");
        if (potionObj != null) {
            int level = itemMap.get("level") instanceof Number ? ((Number) itemMap.get("level")).intValue() : 1;
            String duration = itemMap.get("duration") != null ? String.valueOf(itemMap.get("duration")) : null;
            applyPotionEffect(item, String.valueOf(potionObj), level, duration);
        }

        // "effect" field, applied only to tipped arrows
        Object effectObj = itemMap.get("effect");
        if (effectObj != null && material == Material.TIPPED_ARROW) {
            applyPotionEffect(item, String.valueOf(effectObj), 1, null);
        }

        return item;
    }

    /**
     * Matching is case-insensitive; only these two names have a substitute, and any other name
     * gives null.
     */
    private Material resolveMaterialAlias(String name) {
        return switch (name.toUpperCase()) {
            case "NETHERITE_SPEAR" -> Material.TRIDENT;
            case "BREEZE_ROD" -> Material.BLAZE_ROD;
            default -> null;
        };
    }

    /**
     * The effect name is the text before the first colon. An "effect:level" string such as
     * "strength:2" gives STRENGTH at level 2, overriding the passed level. Items without
     * PotionMeta stay unchanged, and an unknown effect name returns before anything is changed.
     */
    private void applyPotionEffect(ItemStack item, String effectName, int level, String duration) {
        String normalized = effectName.toLowerCase().split(":")[0].trim();
        PotionEffectType type = resolvePotionEffect(normalized);
        if (type == null) return;

        // A level given as "effect:level" overrides the passed level
        if (effectName.contains(":")) {
            String[] parts = effectName.toLowerCase().split(":");
            if (parts.length > 1) {
                try { level = Integer.parseInt(parts[1].trim()); } catch (NumberFormatException ignored) {}
            }
        }
        // Bukkit amplifiers are zero-based: level 2 gives amplifier 1, and level 0 or below is
        // clamped to amplifier 0.
        int amplifier = Math.max(0, level - 1);
        int ticks = parseDurationTicks(duration, item.getType());

        if (item.getItemMeta() instanceof PotionMeta meta) {
            meta.addCustomEffect(new PotionEffect(type, ticks, amplifier), true);
            item.setItemMeta(meta);
        }
    }

    // Parses "m:ss" or plain seconds
    private int parseDurationTicks(String duration, Material material) {
        // Durations are turned into ticks at 20 per second. Example: "1:30" gives (1*60+30)*20 =
        // 1800 ticks, and "45" gives 900. Non-numeric parts or more than one colon fall through to
        // the defaults below, which are 900 and 3600 ticks.
        if (duration != null && !duration.isBlank()) {
            String[] parts = duration.split(":");
            try {
                if (parts.length == 2) {
                    int minutes = Integer.parseInt(parts[0].trim());
                    int seconds = Integer.parseInt(parts[1].trim());
                    return (minutes * 60 + seconds) * 20;
                } else if (parts.length == 1) {
                    return Integer.parseInt(parts[0].trim()) * 20;
                }
            } catch (NumberFormatException ignored) {}
        }
        // Default: 45 seconds for splash/lingering potions, 3 minutes otherwise
        return (material == Material.SPLASH_POTION || material == Material.LINGERING_POTION) ? 900 : 3600;
    }

    private void applyPotionSpec(ItemStack item, String spec) {
        int level = 1;
        String effect = spec;
        if (spec.contains(":")) {
            String[] parts = spec.toLowerCase().split(":");
            effect = parts[0];
            try { level = Integer.parseInt(parts[1].trim()); } catch (NumberFormatException ignored) {}
        }
        applyPotionEffect(item, effect, level, null);
    }

    /**
     * Spaces become underscores before matching, and the listed aliases map straight to their
     * types. Any other name goes through getByName in uppercase, which can return null and make
     * applyPotionEffect skip the item.
     */
    private PotionEffectType resolvePotionEffect(String name) {
        return switch (name.replace(" ", "_")) {
            case "speed", "swiftness" -> PotionEffectType.SPEED;
            case "strength" -> PotionEffectType.STRENGTH;
            case "fire_resistance", "fire_res" -> PotionEffectType.FIRE_RESISTANCE;
            case "instant_health", "healing", "heal" -> PotionEffectType.INSTANT_HEALTH;
            case "regeneration", "regen" -> PotionEffectType.REGENERATION;
            case "jump_boost", "jump" -> PotionEffectType.JUMP_BOOST;
            case "slow_falling" -> PotionEffectType.SLOW_FALLING;
            case "resistance" -> PotionEffectType.RESISTANCE;
            case "weakness" -> PotionEffectType.WEAKNESS;
            case "poison" -> PotionEffectType.POISON;
            default -> PotionEffectType.getByName(name.toUpperCase());
        };
    }

    private boolean deserializeKit(Player player, String json) {
        try {
            JsonObject root = gson.fromJson(json, JsonObject.class);
            if (root == null || !root.has("contents")) return false;
            ItemStack[] layout = parseLayoutFromJson(json);
            if (layout == null) return false;

            String gamemode = root.has("gamemode") ? root.get("gamemode").getAsString() : null;
            if (gamemode != null) {
                cacheKit(player.getUniqueId(), gamemode, layout);
            }

            ItemStack[] defaultLayout = gamemode != null ? buildDefaultLayout(gamemode) : null;
            applyLayout(player, layout, defaultLayout);
            if (gamemode != null) {
                TrimSelection trim = parseTrimFromJson(json);
                if (trim != null) {
                    cacheTrim(player.getUniqueId(), gamemode, trim);
                }
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * With saved null, mergeLayouts returns a clone of the config defaults, so the player gets
     * exactly the config kit.
     */
    private void applyDefaultKit(Player player, String gamemode) {
        applyLayout(player, null, buildDefaultLayout(gamemode));
    }

    /**
     * Material defaults to AIR when the key is missing. Each key in the enchantments section is
     * passed to the builder as an enchantment name with its integer level.
     */
    private ItemStack buildPiece(ConfigurationSection section) {
        if (section == null) return null;
        Material material = Material.matchMaterial(section.getString("material", "AIR"));
        ItemBuilder builder = new ItemBuilder(material);
        ConfigurationSection enchants = section.getConfigurationSection("enchantments");
        if (enchants != null) {
            for (String key : enchants.getKeys(false)) {
                builder.enchant(key, enchants.getInt(key));
            }
        }
        return builder.build();
    }

    /**
     * Caches a layout without writing it to storage; the cache keeps a clone.
     */
    public void cacheLayout(UUID uuid, String gamemode, ItemStack[] layout) {
        cacheKit(uuid, gamemode, layout);
    }

    /** Layout cache with config fallback slots merged. */
    public ItemStack[] getMergedLayout(UUID uuid, String gamemode) {
        // May block for up to 3 seconds in ensureKitCached. The result is a fresh array, so
        // callers may edit it.
        ensureKitCached(uuid, gamemode);
        return mergeLayouts(getCachedLayout(uuid, gamemode), buildDefaultLayout(gamemode));
    }

    /**
     * Writes the same JSON shape as saveKit, but from the given array instead of the player's
     * inventory. Empty or air slots are encoded as "" so every index keeps its position when
     * loaded.
     */
    public void saveLayout(Player player, String gamemode, ItemStack[] layout) {
        JsonArray arr = new JsonArray();
        for (ItemStack item : layout) {
            if (item == null || item.getType().isAir()) {
                arr.add("");
            } else {
                arr.add(Base64.getEncoder().encodeToString(item.serializeAsBytes()));
            }
        }
        JsonObject root = new JsonObject();
        root.addProperty("gamemode", gamemode);
        root.add("contents", arr);
        TrimSelection trim = resolveTrimForSave(player, gamemode);
        root.addProperty("trimPattern", trim.patternId());
        root.addProperty("trimMaterial", trim.materialId());
        cacheTrim(player.getUniqueId(), gamemode, trim);
        // The storage write is not awaited. The cache is updated right after, so later applies see
        // the new layout before the write finishes.
        plugin.getStorage().saveKit(player.getUniqueId(), gamemode, gson.toJson(root));
        cacheKit(player.getUniqueId(), gamemode, layout);
    }

    public void openKitEditor(Player player, String gamemode) {
        plugin.getLayoutEditManager().openEditor(player, gamemode);
    }

    /**
     * Snapshots the player's live inventory and saves it. Lobby items and editor tools are
     * stripped from the real inventory first, so they are neither saved nor left on the player.
     * Stored JSON holds gamemode, a 41-entry "contents" array, trimPattern and trimMaterial.
     */
    public void saveKit(Player player, String gamemode) {
        plugin.getLobbyManager().stripLobbyItems(player);
        stripEditorTools(player);
        ItemStack[] layout = extractPlayerLayout(player);

        JsonArray arr = new JsonArray();
        for (ItemStack item : layout) {
            if (item == null || item.getType().isAir()) {
                arr.add("");
            } else {
                arr.add(Base64.getEncoder().encodeToString(item.serializeAsBytes()));
            }
        }

        JsonObject root = new JsonObject();
        root.addProperty("gamemode", gamemode);
        root.add("contents", arr);

        TrimSelection trim = resolveTrimForSave(player, gamemode);
        root.addProperty("trimPattern", trim.patternId());
        root.addProperty("trimMaterial", trim.materialId());
        // Caching the resolved trim makes a trim that was read from armor or config the stored
        // choice for this gamemode.
        cacheTrim(player.getUniqueId(), gamemode, trim);

        plugin.getStorage().saveKit(player.getUniqueId(), gamemode,
            gson.toJson(root));
        // The save is fire-and-forget; the cache gets a clone of the snapshot whether or not the
        // write succeeds.
        cacheKit(player.getUniqueId(), gamemode, layout);
    }

    /** Resolve trim for save: in-memory selection, then live armor pieces, then defaults. */
    private TrimSelection resolveTrimForSave(Player player, String gamemode) {
        Map<String, TrimSelection> playerTrims = trimByGamemode.get(player.getUniqueId());
        if (playerTrims != null && playerTrims.containsKey(gamemode)) {
            return playerTrims.get(gamemode);
        }
        TrimSelection fromArmor = extractTrimFromArmor(player);
        if (fromArmor != null) {
            return fromArmor;
        }
        return getTrimSelection(player.getUniqueId(), gamemode);
    }

    /**
     * Returns the first trimmed piece in getArmorContents order. Only the key path is kept,
     * without the namespace, which matches the NamespacedKey.minecraft lookups used when trims are
     * applied.
     */
    private TrimSelection extractTrimFromArmor(Player player) {
        for (ItemStack armor : player.getInventory().getArmorContents()) {
            if (armor == null || !(armor.getItemMeta() instanceof ArmorMeta armorMeta)) continue;
            if (!armorMeta.hasTrim()) continue;
            ArmorTrim trim = armorMeta.getTrim();
            String pattern = trim.getPattern().getKey().getKey();
            String material = trim.getMaterial().getKey().getKey();
            return new TrimSelection(pattern, material);
        }
        return null;
    }

    /**
     * Checks only hotbar slots 8, 7 and 6 and removes the three editor tool materials there. Other
     * items in those slots, and tool materials in other slots, stay. A player's own lime or red
     * dye in those slots is also removed.
     */
    public void stripEditorTools(Player player) {
        for (int slot : new int[]{8, 7, 6}) {
            ItemStack item = player.getInventory().getItem(slot);
            if (item == null) continue;
            if (item.getType() == Material.LIME_DYE
                    || item.getType() == Material.RED_DYE
                    || item.getType() == Material.ARMS_UP_POTTERY_SHERD) {
                player.getInventory().setItem(slot, null);
            }
        }
    }

    /**
     * Same as saveKit, including stripping lobby items and editor tools from the live inventory.
     */
    public void autoSaveKit(Player player, String gamemode) {
        saveKit(player, gamemode);
    }

    public void openTrimEditor(Player player, String gamemode) {
        // The current selection, which may be the config default, is stored first, so the GUI
        // works with a cached entry.
        ensureTrimSelection(player, gamemode);
        plugin.getGuiManager().open(player, new ArmorTrimGui(plugin, player, gamemode));
    }

    /**
     * A non-empty config list replaces the built-in list entirely rather than adding to it.
     */
    public List<String> getTrimPatterns() {
        List<String> patterns = plugin.getConfig().getStringList("armor-trims.patterns");
        if (patterns.isEmpty()) {
            return List.of("coast", "sentry", "vex", "wild", "tide", "snout",
                "rib", "ward", "eye", "flow", "bolt", "wayfinder", "shaper",
                "spire", "silence", "host", "raiser", "dune");
        }
        return patterns;
    }

    public List<String> getTrimMaterials() {
        List<String> materials = plugin.getConfig().getStringList("armor-trims.materials");
        if (materials.isEmpty()) {
            return List.of("quartz", "iron", "gold", "diamond", "emerald", "lapis",
                "redstone", "amethyst", "copper", "netherite");
        }
        return materials;
    }

    /**
     * Reading does not cache anything; a missing selection returns the config default each time.
     */
    public String getSelectedPattern(Player player, String gamemode) {
        return getTrimSelection(player.getUniqueId(), gamemode).patternId();
    }

    public String getSelectedMaterial(Player player, String gamemode) {
        return getTrimSelection(player.getUniqueId(), gamemode).materialId();
    }

    /**
     * Changes only the pattern and keeps the material. Worn armor is not updated until
     * applyTrimFromGui or applyTrimForGamemode runs.
     */
    public void selectPattern(Player player, String gamemode, String patternId) {
        TrimSelection current = getTrimSelection(player.getUniqueId(), gamemode);
        cacheTrim(player.getUniqueId(), gamemode, new TrimSelection(patternId, current.materialId()));
    }

    public void selectMaterial(Player player, String gamemode, String materialId) {
        TrimSelection current = getTrimSelection(player.getUniqueId(), gamemode);
        cacheTrim(player.getUniqueId(), gamemode, new TrimSelection(current.patternId(), materialId));
    }

    private TrimSelection ensureTrimSelection(Player player, String gamemode) {
        TrimSelection trim = getTrimSelection(player.getUniqueId(), gamemode);
        cacheTrim(player.getUniqueId(), gamemode, trim);
        return trim;
    }

    /**
     * First tries the smithing template named after the pattern, for example "coast" gives
     * COAST_ARMOR_TRIM_SMITHING_TEMPLATE. The switch is used only when that lookup fails, and
     * unknown ids give PAPER.
     */
    public Material patternIcon(String patternId) {
        Material template = Material.matchMaterial(patternId.toUpperCase() + "_ARMOR_TRIM_SMITHING_TEMPLATE");
        if (template != null) return template;
        return switch (patternId.toLowerCase()) {
            case "coast" -> Material.PRISMARINE_SHARD;
            case "sentry" -> Material.POLISHED_DEEPSLATE;
            case "vex" -> Material.VEX_SPAWN_EGG;
            case "wild" -> Material.MOSS_BLOCK;
            case "tide" -> Material.NAUTILUS_SHELL;
            case "snout" -> Material.PORKCHOP;
            case "rib" -> Material.NETHER_BRICK;
            case "ward" -> Material.CRYING_OBSIDIAN;
            case "eye" -> Material.ENDER_EYE;
            case "flow" -> Material.PACKED_ICE;
            case "bolt" -> Material.LIGHTNING_ROD;
            case "wayfinder" -> Material.ARROW;
            case "shaper" -> Material.BRICK;
            case "spire" -> Material.PURPUR_BLOCK;
            case "silence" -> Material.SCULK;
            case "host" -> Material.TERRACOTTA;
            case "raiser" -> Material.BONE;
            case "dune" -> Material.SANDSTONE;
            default -> Material.PAPER;
        };
    }

    /**
     * Matching is case-insensitive, and unknown ids give IRON_NUGGET.
     */
    public Material materialIcon(String materialId) {
        return switch (materialId.toLowerCase()) {
            case "quartz" -> Material.QUARTZ;
            case "iron" -> Material.IRON_INGOT;
            case "gold" -> Material.GOLD_INGOT;
            case "diamond" -> Material.DIAMOND;
            case "emerald" -> Material.EMERALD;
            case "lapis" -> Material.LAPIS_LAZULI;
            case "redstone" -> Material.REDSTONE;
            case "amethyst" -> Material.AMETHYST_SHARD;
            case "copper" -> Material.COPPER_INGOT;
            case "netherite" -> Material.NETHERITE_INGOT;
            default -> Material.IRON_NUGGET;
        };
    }

    /**
     * Puts the trim on the armor in the GUI's four armor slots, then copies those slots onto the
     * player. A GUI slot that is empty or holds a non-armor item clears the matching player slot,
     * because cloneArmor returns null for it. The whole kit is then saved. An id unknown to the
     * registries only sends a message and changes nothing.
     */
    public void applyTrimFromGui(Player player, Inventory guiInventory, String gamemode) {
        TrimSelection selection = getTrimSelection(player.getUniqueId(), gamemode);
        TrimPattern pattern = Registry.TRIM_PATTERN.get(NamespacedKey.minecraft(selection.patternId()));
        TrimMaterial material = Registry.TRIM_MATERIAL.get(NamespacedKey.minecraft(selection.materialId()));
        if (pattern == null || material == null) {
            plugin.getMessages().send(player, "&cInvalid trim selection.");
            return;
        }

        ArmorTrim trim = new ArmorTrim(material, pattern);
        applyTrimToSlot(guiInventory, ArmorTrimGui.SLOT_HELMET, trim);
        applyTrimToSlot(guiInventory, ArmorTrimGui.SLOT_CHEST, trim);
        applyTrimToSlot(guiInventory, ArmorTrimGui.SLOT_LEGS, trim);
        applyTrimToSlot(guiInventory, ArmorTrimGui.SLOT_BOOTS, trim);

        // Equip armor from GUI onto player
        player.getInventory().setHelmet(cloneArmor(guiInventory.getItem(ArmorTrimGui.SLOT_HELMET)));
        player.getInventory().setChestplate(cloneArmor(guiInventory.getItem(ArmorTrimGui.SLOT_CHEST)));
        player.getInventory().setLeggings(cloneArmor(guiInventory.getItem(ArmorTrimGui.SLOT_LEGS)));
        player.getInventory().setBoots(cloneArmor(guiInventory.getItem(ArmorTrimGui.SLOT_BOOTS)));

        cacheTrim(player.getUniqueId(), gamemode, selection);
        player.updateInventory();
        saveKit(player, gamemode);
    }

    /**
     * The edited meta goes back onto the item and the item back into the slot, so the change shows
     * in the GUI inventory.
     */
    private void applyTrimToSlot(Inventory inventory, int slot, ArmorTrim trim) {
        ItemStack item = inventory.getItem(slot);
        if (item == null || item.getType().isAir() || !(item.getItemMeta() instanceof ArmorMeta meta)) return;
        meta.setTrim(trim);
        item.setItemMeta(meta);
        inventory.setItem(slot, item);
    }

    private ItemStack cloneArmor(ItemStack item) {
        if (item == null || item.getType().isAir() || !(item.getItemMeta() instanceof ArmorMeta)) return null;
        return item.clone();
    }

    /**
     * Unlike selectPattern, this applies the trim to worn armor right away, subject to the
     * permission check, and tells the player.
     */
    public void setTrim(Player player, String gamemode, String patternId) {
        TrimSelection current = getTrimSelection(player.getUniqueId(), gamemode);
        cacheTrim(player.getUniqueId(), gamemode, new TrimSelection(patternId, current.materialId()));
        applyTrimForGamemode(player, gamemode);
        plugin.getMessages().send(player, "&aArmor trim pattern set to &f" + patternId);
    }

    private void applyTrimForGamemode(Player player, String gamemode) {
        // Players without syvaza.trim keep their armor as the kit defines it.
        if (!player.hasPermission("syvaza.trim")) return;

        // Pattern or material ids unknown to the registries leave the armor untouched without a
        // message.
        TrimSelection selection = resolveTrimForApply(player, gamemode);
        TrimPattern pattern = Registry.TRIM_PATTERN.get(NamespacedKey.minecraft(selection.patternId()));
        TrimMaterial material = Registry.TRIM_MATERIAL.get(NamespacedKey.minecraft(selection.materialId()));
        if (pattern == null || material == null) return;

        ArmorTrim trim = new ArmorTrim(material, pattern);
        applyTrimToPiece(player.getInventory().getHelmet(), trim, player.getInventory()::setHelmet);
        applyTrimToPiece(player.getInventory().getChestplate(), trim, player.getInventory()::setChestplate);
        applyTrimToPiece(player.getInventory().getLeggings(), trim, player.getInventory()::setLeggings);
        applyTrimToPiece(player.getInventory().getBoots(), trim, player.getInventory()::setBoots);
        player.updateInventory();
    }

    /**
     * Unlike resolveTrimForSave, a trim read from worn armor is cached here, so later applies for
     * this gamemode keep it even after the armor changes.
     */
    private TrimSelection resolveTrimForApply(Player player, String gamemode) {
        Map<String, TrimSelection> playerTrims = trimByGamemode.get(player.getUniqueId());
        if (playerTrims != null && playerTrims.containsKey(gamemode)) {
            return playerTrims.get(gamemode);
        }
        TrimSelection fromArmor = extractTrimFromArmor(player);
        if (fromArmor != null) {
            cacheTrim(player.getUniqueId(), gamemode, fromArmor);
            return fromArmor;
        }
        return getTrimSelection(player.getUniqueId(), gamemode);
    }

    /**
     * The trim is set on a clone, and the setter puts that clone into the player's slot. Empty
     * slots and items without ArmorMeta are skipped.
     */
    private void applyTrimToPiece(ItemStack armor, ArmorTrim trim, Consumer<ItemStack> setter) {
        if (armor == null || armor.getType().isAir() || !(armor.getItemMeta() instanceof ArmorMeta)) return;
        ItemStack copy = armor.clone();
        ArmorMeta meta = (ArmorMeta) copy.getItemMeta();
        meta.setTrim(trim);
        copy.setItemMeta(meta);
        setter.accept(copy);
    }

    /**
     * Both ids are bare key paths such as "coast" or "quartz", looked up in the minecraft
     * namespace when applied.
     */
    private record TrimSelection(String patternId, String materialId) {}
}
