/*
 * Stand-in for the Bukkit API: org.bukkit.Server, the running server.
 */
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server: its plug-ins, players, worlds, scheduler and console.
 */
public interface Server {
    String getName();

    String getVersion();

    String getBukkitVersion();

    Logger getLogger();

    ConsoleCommandSender getConsoleSender();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ServicesManager getServicesManager();

    /**
     * @param name a command name or alias
     * @return the plug-in command of that name, or null
     */
    PluginCommand getPluginCommand(String name);

    /**
     * Creates a chest inventory.
     * @throws IllegalArgumentException when size is not a multiple of 9
     */
    Inventory createInventory(InventoryHolder owner, int size);

    Inventory createInventory(InventoryHolder owner, int size, String title);

    Inventory createInventory(InventoryHolder owner, InventoryType type);

    Inventory createInventory(InventoryHolder owner, InventoryType type, String title);

    /**
     * Runs a command line (without the leading slash) as the sender.
     * @return false when no command of that name exists
     */
    boolean dispatchCommand(CommandSender sender, String commandLine);

    /**
     * Sends the message to every player and the console.
     * @return how many players got it
     */
    int broadcastMessage(String message);

    Collection<? extends Player> getOnlinePlayers();

    /**
     * @return the online player whose name starts with the given one (ignoring case), or null
     */
    Player getPlayer(String name);

    Player getPlayerExact(String name);

    Player getPlayer(UUID id);

    OfflinePlayer getOfflinePlayer(UUID id);

    List<World> getWorlds();

    World getWorld(String name);

    boolean isPrimaryThread();
}
