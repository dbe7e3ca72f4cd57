/*
 * Stand-in for the Bukkit API: org.bukkit.event.Listener.
 */
package org.bukkit.event;

/**
 * Marks a class whose @EventHandler methods are registered.
 */
public interface Listener {
}
