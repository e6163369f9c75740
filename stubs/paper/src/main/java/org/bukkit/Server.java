// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scoreboard.ScoreboardManager;

/** Messages sent to the server as an audience reach every online player and the console. */
public interface Server extends Audience {
    String getName();

    Logger getLogger();

    Collection<? extends Player> getOnlinePlayers();

    int getMaxPlayers();

    /** Exact name first (any case), else the one online name that starts with it most closely. */
    Player getPlayer(String name);

    Player getPlayer(UUID id);

    Player getPlayerExact(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    OfflinePlayer getOfflinePlayer(String name);

    World getWorld(String name);

    List<World> getWorlds();

    PluginManager getPluginManager();

    PluginCommand getPluginCommand(String name);

    ScoreboardManager getScoreboardManager();

    ConsoleCommandSender getConsoleSender();

    /** Chest screens: size a multiple of 9 from 9 to 54. */
    Inventory createInventory(InventoryHolder owner, int size, Component title);

    Inventory createInventory(InventoryHolder owner, int size, String title);

    PlayerProfile createPlayerProfile(UUID uniqueId);

    PlayerProfile createPlayerProfile(UUID uniqueId, String name);

    int broadcast(Component message);

    GlobalRegionScheduler getGlobalRegionScheduler();

    AsyncScheduler getAsyncScheduler();
}
