/*
 * Stand-in for the Bukkit API: org.bukkit.event.inventory.InventoryDragEvent.
 */
package org.bukkit.event.inventory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * The cursor's items dragged over several slots. When no handler cancels it, the slots get the
 * new items and the cursor what is left.
 */
public class InventoryDragEvent extends InventoryInteractEvent {
    private final Map<Integer, ItemStack> addedItems;
    private ItemStack newCursor;

    /**
     * The right flag is ignored here, while Bukkit turns it into the drag type that getType
     * returns.
     */
    public InventoryDragEvent(InventoryView what, ItemStack newCursor, boolean right,
            Map<Integer, ItemStack> slots) {
        super(what);
        this.newCursor = newCursor;
        this.addedItems = Collections.unmodifiableMap(new LinkedHashMap<Integer, ItemStack>(slots));
    }

    public Set<Integer> getRawSlots() {
        return addedItems.keySet();
    }

    /**
     * @return the cursor after the drag
     */
    public ItemStack getCursor() {
        return newCursor;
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
