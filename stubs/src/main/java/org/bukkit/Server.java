/*
 * Stand-in for the Bukkit API: org.bukkit.Server, the running server.
 */
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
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
    String getVersion();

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

    Inventory createInventory(InventoryHolder owner, int size, String title);

    Inventory createInventory(InventoryHolder owner, InventoryType type);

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

    World getWorld(String name);
}
