/*
 * Stand-in for the Bukkit API: org.bukkit.event.Cancellable.
 */
package org.bukkit.event;

/**
 * An event whose action is not taken once it is cancelled.
 */
public interface Cancellable {
    /**
     * Unlike Bukkit's Cancellable, this one declares no setCancelled, so each event adds its own
     * or has none.
     */
    boolean isCancelled();
}
