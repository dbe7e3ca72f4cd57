/*
 * Stand-in for the Bukkit API: org.bukkit.inventory.Inventory.
 */
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

/**
 * Slots holding item stacks. Empty slots read as null. getItem and getContents hand out the
 * stacks held, so changing one changes the inventory; setItem stores a copy.
 */
public interface Inventory {
    int getSize();

    /**
     * @return the largest stack a slot takes
     */
    int getMaxStackSize();

    ItemStack getItem(int index);

    /**
     * Stores a copy of the item; null or AIR empties the slot.
     */
    void setItem(int index, ItemStack item);

    /**
     * Adds the items, filling similar stacks first and then empty slots. The given stacks may be
     * changed.
     * @return what did not fit, by argument index
     */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /**
     * @return every slot, null for an empty one
     */
    ItemStack[] getContents();

    /**
     * @return the slots that hold items in storage (every slot here; for a player the 36
     *         storage slots), null for an empty one
     */
    ItemStack[] getStorageContents();

    /**
     * Replaces every slot; slots past the array's end are emptied.
     */
    void setContents(ItemStack[] items);

    InventoryType getType();
}
