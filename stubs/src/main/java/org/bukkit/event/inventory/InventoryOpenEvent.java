/*
 * Stand-in for the Bukkit API: org.bukkit.event.inventory.InventoryOpenEvent.
 */
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

/**
 * A view is about to open; cancelling it keeps it closed.
 */
public class InventoryOpenEvent extends InventoryEvent implements Cancellable {
    /**
     * There is no setCancelled here, so a handler cannot cancel this event, unlike in Bukkit.
     */
    private boolean cancelled;

    public InventoryOpenEvent(InventoryView transaction) {
        super(transaction);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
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
