// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scoreboard.Scoreboard;

import stub.paper.StubServer;

/** An online player of the stand-in server; what it is sent is printed by the server. */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final StubServer server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final InventoryView ownView;
    private final Set<UUID> hidden = ConcurrentHashMap.newKeySet();
    private InventoryView view;
    private ItemStack cursor;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean allowFlight;
    private boolean flying;
    private boolean sneaking;
    private int foodLevel = 20;
    private float saturation = 5;
    private float exhaustion;
    private boolean dead;
    private Player killer;
    private Entity spectatorTarget;
    private Scoreboard scoreboard;
    private Component listHeader = Component.empty();
    private Component listFooter = Component.empty();

    /** Host side: the server creates a player when one joins. */
    public Player(StubServer server, String name, UUID uniqueId, Location location) {
        super(uniqueId, location);
        this.server = server;
        this.name = name;
        this.ownView = new InventoryView(this, new Inventory(this, InventoryType.CRAFTING, 5, Component.text("Crafting")));
        this.scoreboard = server.getScoreboardManager().getMainScoreboard();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return server.isOnline(this);
    }

    @Override
    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    public boolean isOp() {
        return server.isOp(name);
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(this, permission);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] ", message);
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[" + name + "] ", message);
    }

    @Override
    public void sendActionBar(Component message) {
        server.print("[" + name + " actionbar] ", message);
    }

    @Override
    public void showTitle(Title title) {
        // Only the text is printed; the title's fade-in, stay and fade-out times are ignored.
        String main = PlainTextComponentSerializer.plainText().serialize(title.title());
        String sub = PlainTextComponentSerializer.plainText().serialize(title.subtitle());
        if (!main.isEmpty()) {
            server.print("[" + name + " title] ", main);
        }
        if (!sub.isEmpty()) {
            server.print("[" + name + " subtitle] ", sub);
        }
    }

    @Override
    public void sendPlayerListHeaderAndFooter(Component header, Component footer) {
        // Nothing is sent or printed; the two values are only kept for playerListHeader() and
        // playerListFooter() to return.
        listHeader = header;
        listFooter = footer;
    }

    public Component playerListHeader() {
        return listHeader;
    }

    public Component playerListFooter() {
        return listFooter;
    }

    public void kick(Component reason) {
        server.kick(this, reason);
    }

    public int getPing() {
        // This stub always returns 0; Paper reports the client's measured latency in milliseconds.
        return 0;
    }

    public PlayerProfile getPlayerProfile() {
        return new PlayerProfile(getUniqueId(), name);
    }

    public EntityScheduler getScheduler() {
        return server.entityScheduler(this);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The open screen, or the player's own inventory view when none is open. */
    public InventoryView getOpenInventory() {
        return view != null ? view : ownView;
    }

    /** A screen already open is closed first (with its close event), as on the host. */
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        // No InventoryOpenEvent fires in this stub, so the view is never refused; in Paper a
        // cancelled open event makes this method return null.
        view = new InventoryView(this, top);
        return view;
    }

    /** Fires the close event of an open screen; an item left on the cursor goes back into the inventory. */
    public void closeInventory() {
        InventoryView old = view;
        if (old != null) {
            server.getPluginManager().callEvent(new InventoryCloseEvent(old));
            if (view == old) {
                view = null;
            }
        }
        if (cursor != null) {
            ItemStack back = cursor;
            cursor = null;
            inventory.addItem(back).values().forEach(rest -> server.dropItem(this, rest));
        }
    }

    public void updateInventory() {
        // the stand-in has no client to resend the inventory to
    }

    /** Never null: an empty cursor is an AIR stack. */
    public ItemStack getItemOnCursor() {
        return cursor != null ? cursor : new ItemStack(Material.AIR);
    }

    public void setItemOnCursor(ItemStack item) {
        cursor = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    /** Creative and spectator may fly; survival and adventure may not. */
    public void setGameMode(GameMode mode) {
        gameMode = mode;
        allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        flying = mode == GameMode.SPECTATOR || flying && allowFlight;
        if (mode != GameMode.SPECTATOR) {
            spectatorTarget = null;
        }
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
        flying = flying && flight;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean value) {
        if (value && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        flying = value;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneak) {
        sneaking = sneak;
    }

    /** Only in spectator mode, as on the host. */
    public void setSpectatorTarget(Entity entity) {
        if (gameMode != GameMode.SPECTATOR) {
            throw new IllegalStateException("Player must be in spectator mode");
        }
        spectatorTarget = entity;
    }

    public Entity getSpectatorTarget() {
        return spectatorTarget;
    }

    /** 0 kills the player (the death event fires). */
    public void setHealth(double value) {
        if (value < 0 || value > getMaxHealth()) {
            throw new IllegalArgumentException("Health value (" + value + ") must be between 0 and " + getMaxHealth());
        }
        health = value;
        if (value == 0 && !dead) {
            server.kill(this, null);
        }
    }

    public boolean isDead() {
        return dead;
    }

    /** Host side: set by the server on death and respawn. */
    public void setDead(boolean dead, Player killer) {
        this.dead = dead;
        this.killer = killer;
        health = dead ? 0 : getMaxHealth();
    }

    public Player getKiller() {
        return killer;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int value) {
        foodLevel = value;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float value) {
        saturation = value;
    }

    public void setExhaustion(float value) {
        exhaustion = value;
    }

    public float getExhaustion() {
        return exhaustion;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        if (scoreboard == null) {
            throw new IllegalArgumentException("Scoreboard cannot be null");
        }
        this.scoreboard = scoreboard;
    }

    public void hidePlayer(Plugin plugin, Player player) {
        // This stub ignores the plugin argument and keeps one set of hidden players, so any
        // plugin's showPlayer undoes every hide; Paper tracks hides per plugin and shows the
        // player only once no plugin still hides them.
        hidden.add(player.getUniqueId());
    }

    public void showPlayer(Plugin plugin, Player player) {
        hidden.remove(player.getUniqueId());
    }

    public boolean canSee(Player player) {
        return !hidden.contains(player.getUniqueId());
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        /** Respawns a dead player (the respawn event fires). */
        public void respawn() {
            if (dead) {
                server.respawn(Player.this);
            }
        }
    }

    @Override
    public String toString() {
        return "Player{name=" + name + "}";
    }
}
