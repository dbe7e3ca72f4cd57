/*
 * Stand-in for the Bukkit API: org.bukkit.inventory.AnvilInventory.
 */
package org.bukkit.inventory;

/**
 * An anvil: two input slots (0, 1) and the result slot (2).
 */
public interface AnvilInventory extends Inventory {
    /**
     * @return the name typed into the anvil, or null when nothing was typed
     */
    String getRenameText();
}
