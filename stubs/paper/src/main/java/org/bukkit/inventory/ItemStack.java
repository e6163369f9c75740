// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.inventory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Objects;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Type, amount and meta. getItemMeta hands out a copy that only takes effect through setItemMeta,
 * as on the host. The byte form is Java serialization of the stack, not the host's format.
 */
public class ItemStack implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy of the meta (a fresh one when none is set); null for air. */
    public ItemMeta getItemMeta() {
        return meta != null ? meta.clone() : newMeta(type);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // Any meta that differs from a fresh one is stored and true is returned, whatever the item
        // type, unlike Paper, which returns false when the meta does not suit the type.
        meta = itemMeta == null || itemMeta.equals(newMeta(type)) ? null : itemMeta.clone();
        return true;
    }

    public boolean editMeta(Consumer<? super ItemMeta> consumer) {
        ItemMeta edited = getItemMeta();
        if (edited == null) {
            return false;
        }
        consumer.accept(edited);
        return setItemMeta(edited);
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(other.meta, meta);
    }

    public byte[] serializeAsBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ObjectOutputStream stream = new ObjectOutputStream(out)) {
            stream.writeObject(this);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        return out.toByteArray();
    }

    public static ItemStack deserializeBytes(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return (ItemStack) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException ex) {
            throw new IllegalArgumentException("Not a serialized item stack", ex);
        }
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && s.amount == amount && isSimilar(s);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}";
    }

    /**
     * Only these name patterns pick a meta subclass; every other non-air type gets a plain
     * ItemMeta here, even those Paper gives their own meta, such as written books or banners.
     */
    private static ItemMeta newMeta(Material type) {
        String name = type.name();
        if (type.isAir()) {
            return null;
        } else if (name.startsWith("LEATHER_") && name.matches(".*_(HELMET|CHESTPLATE|LEGGINGS|BOOTS)")) {
            return new LeatherArmorMeta();
        } else if (name.matches(".*_(HELMET|CHESTPLATE|LEGGINGS|BOOTS)")) {
            return new ArmorMeta();
        } else if (name.matches("POTION|SPLASH_POTION|LINGERING_POTION|TIPPED_ARROW")) {
            return new PotionMeta();
        } else if (name.matches(".*_(HEAD|SKULL)")) {
            return new SkullMeta();
        }
        return new ItemMeta();
    }
}
