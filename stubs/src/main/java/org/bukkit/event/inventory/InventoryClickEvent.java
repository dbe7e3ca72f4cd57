/*
 * Stand-in for the Bukkit API: org.bukkit.event.inventory.InventoryClickEvent.
 */
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * A click on a slot of a view, or outside it (raw slot -999). When no handler cancels it, the
 * server does what the click does.
 */
public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final int whichSlot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.whichSlot = rawSlot < 0 ? rawSlot : view.convertSlot(rawSlot);
        this.click = click;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    /**
     * @return the slot number within the clicked inventory
     */
    public int getSlot() {
        return whichSlot;
    }

    public ClickType getClick() {
        return click;
    }

    /**
     * @return the item in the clicked slot, null when it is empty
     */
    public ItemStack getCurrentItem() {
        return rawSlot < 0 ? null : getView().getItem(rawSlot);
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
