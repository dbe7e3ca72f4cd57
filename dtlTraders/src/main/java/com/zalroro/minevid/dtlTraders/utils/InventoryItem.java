package com.zalroro.minevid.dtlTraders.utils;

import org.bukkit.inventory.ItemStack;

/**
 * A button template: an item and the slot it goes in. Several templates may share a slot. The item
 * is kept by reference, so callers clone it before changing it.
 */
public class InventoryItem {

    public final int slot;
    public final ItemStack item;

    /**
     * @param column The column, 0 to 8
     * @param row The row, 0 for the top one
     * @param item The item
     */
    public InventoryItem(int column, int row, ItemStack item) {
        // Slots are numbered row by row with nine columns, so column 2 on row 3 gives slot 29.
        this(row * 9 + column, item);
    }

    public InventoryItem(int slot, ItemStack item) {
        this.slot = slot;
        this.item = item;
    }

    /**
     * Puts the item into its slot of the contents.
     */
    public void insert(ItemStack[] contents) {
        // Overwrites whatever the slot held, so when templates share a slot the last one inserted
        // wins.
        contents[slot] = item;
    }

    public boolean isSlot(int slot) {
        return this.slot == slot;
    }
}
