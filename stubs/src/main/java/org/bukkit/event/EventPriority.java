/*
 * Stand-in for the Bukkit API: org.bukkit.event.EventPriority.
 */
package org.bukkit.event;

/**
 * The order in which handlers are called, LOW first.
 */
public enum EventPriority {
    /**
     * Only LOW and NORMAL exist here. Bukkit also has LOWEST, HIGH, HIGHEST and MONITOR.
     */
    LOW, NORMAL
}
