/*
 * Stand-in for the Bukkit API: org.bukkit.event.EventPriority.
 */
package org.bukkit.event;

/**
 * The order in which handlers are called, LOWEST first and MONITOR last.
 */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
