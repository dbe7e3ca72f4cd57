/*
 * Stand-in for the Bukkit API: org.bukkit.plugin.ServicesManager.
 */
package org.bukkit.plugin;

/**
 * Services that plug-ins provide to each other, such as an economy.
 */
public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    void unregisterAll(Plugin plugin);

    /**
     * @return the highest-priority registration, or null
     */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
