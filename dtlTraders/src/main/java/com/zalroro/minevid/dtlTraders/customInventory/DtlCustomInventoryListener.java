package com.zalroro.minevid.dtlTraders.customInventory;

import com.zalroro.minevid.dtlTraders.guis.ClickMethod;

import org.bukkit.inventory.ItemStack;

/**
 * Callback for a custom inventory. Returning true from onClick cancels the click, and onClose
 * receives the items to hand back.
 */
public interface DtlCustomInventoryListener {
    /**
     * Register a click in the inventory
     * @param item  The item that was clicked
     * @param slot  The slot the item was in
     * @param isTop If the click was in the top inventory
     * @param click The click method
     * @return If the event should be cancelled
     */
    boolean onClick(ItemStack item, int slot, boolean isTop, ClickMethod click);

    /**
     * Register a close event of the inventory
     * @param contents The items that have to be returned
     */
    void onClose(ItemStack[] contents);
}
