/*
 * Stand-in for the Bukkit API: org.bukkit.plugin.PluginManager.
 */
package org.bukkit.plugin;

import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

/**
 * The plug-ins, their listeners and the registered permissions.
 */
public interface PluginManager {
    /**
     * @return the plug-in of that name, or null
     */
    Plugin getPlugin(String name);

    boolean isPluginEnabled(String name);

    /**
     * Disables the plug-in: onDisable runs, then its tasks, services and listeners go.
     */
    void disablePlugin(Plugin plugin);

    /**
     * Calls the event's handlers in priority order.
     */
    void callEvent(Event event);

    /**
     * Registers the listener's @EventHandler methods for the plug-in.
     */
    void registerEvents(Listener listener, Plugin plugin);

    /**
     * @return the registered permission of that name (any case), or null
     */
    Permission getPermission(String name);

    /**
     * @return the registered permissions that a permissible with that op status has by default
     */
    Set<Permission> getDefaultPermissions(boolean op);
}
