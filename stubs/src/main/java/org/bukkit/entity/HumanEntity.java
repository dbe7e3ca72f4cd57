/*
 * Stand-in for the Bukkit API: org.bukkit.entity.HumanEntity.
 */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A human: an inventory, a cursor and an open view.
 */
public interface HumanEntity extends Entity, CommandSender, InventoryHolder {
    PlayerInventory getInventory();

    /**
     * @return the open view; the view of the own inventory when no other is open
     */
    InventoryView getOpenInventory();

    /**
     * Opens the inventory, closing the open view first.
     * @return the new view, or null when an open event was cancelled
     */
    InventoryView openInventory(Inventory inventory);

    /**
     * Closes the open view.
     */
    void closeInventory();

    /**
     * @return the item held on the cursor, AIR when none
     */
    ItemStack getItemOnCursor();

    void setItemOnCursor(ItemStack item);
}
