/*
 * Stand-in for the Bukkit API: org.bukkit.plugin.ServicePriority.
 */
package org.bukkit.plugin;

/**
 * How a service provider ranks against others of the same service.
 */
public enum ServicePriority {
    /**
     * Only Normal here; Bukkit also has Lowest, Low, High and Highest.
     */
    Normal
}
