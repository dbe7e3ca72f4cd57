/*
 * Stand-in for the Bukkit API: org.bukkit.event.inventory.InventoryInteractEvent.
 */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

/**
 * A player acting on a view.
 */
public abstract class InventoryInteractEvent extends InventoryEvent implements Cancellable {
    /**
     * Bukkit keeps an Event.Result here, DENY when cancelled; this stub keeps a boolean.
     */
    private boolean cancelled;

    public InventoryInteractEvent(InventoryView transaction) {
        super(transaction);
    }

    public HumanEntity getWhoClicked() {
        return getView().getPlayer();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
