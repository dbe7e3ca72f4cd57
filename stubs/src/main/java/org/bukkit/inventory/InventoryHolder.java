/*
 * Stand-in for the Bukkit API: org.bukkit.inventory.InventoryHolder.
 */
package org.bukkit.inventory;

/**
 * Something that owns an inventory.
 */
public interface InventoryHolder {
}
