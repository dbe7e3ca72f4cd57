/*
 * Stand-in for the Bukkit API: org.bukkit.event.player.PlayerInteractEvent. The stand-in world has
 * no blocks, so the event carries no block.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * A player clicks with an item in hand.
 */
public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;

    public PlayerInteractEvent(Player who) {
        super(who);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Unlike Bukkit, cancelling here denies no item or block use.
     */
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
