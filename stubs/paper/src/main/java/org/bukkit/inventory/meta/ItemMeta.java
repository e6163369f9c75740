// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.inventory.meta;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Name and lore are kept as legacy (section-sign) text; equality compares the serialized form.
 * The sub-classes are the kinds of meta an item type gets.
 */
public class ItemMeta implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private String name;
    private List<String> lore;
    private final LinkedHashMap<String, Integer> enchants = new LinkedHashMap<>();
    private final EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private final PersistentDataContainer data = new PersistentDataContainer();

    public boolean hasDisplayName() {
        return name != null;
    }

    public String getDisplayName() {
        return name;
    }

    public void setDisplayName(String name) {
        this.name = name;
    }

    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    public List<Component> lore() {
        return lore == null ? null : lore.stream().map(line -> (Component) LEGACY.deserialize(line)).toList();
    }

    public void lore(List<? extends Component> lore) {
        setLore(lore == null ? null : lore.stream().map(LEGACY::serialize).toList());
    }

    /** Without ignoreLevelRestriction a level above the enchantment's maximum is refused. */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < 1 || level > enchantment.getMaxLevel())) {
            return false;
        }
        Integer old = enchants.put(enchantment.getKey().toString(), level);
        return old == null || old != level;
    }

    /**
     * Gives a modifiable map rebuilt from the stored key strings, unlike Paper, whose map is
     * unmodifiable.
     */
    public Map<Enchantment, Integer> getEnchants() {
        Map<Enchantment, Integer> out = new LinkedHashMap<>();
        enchants.forEach((key, level) -> out.put(Registry.ENCHANTMENT.get(NamespacedKey.fromString(key)), level));
        return out;
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(Arrays.asList(itemFlags));
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public ItemMeta clone() {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes()))) {
            return (ItemMeta) in.readObject();
        } catch (IOException | ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private byte[] bytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ObjectOutputStream stream = new ObjectOutputStream(out)) {
            stream.writeObject(this);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        return out.toByteArray();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Arrays.equals(((ItemMeta) o).bytes(), bytes());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", lore=" + lore + ", enchants=" + enchants + ", flags=" + flags + "}";
    }
}
